package com.unionpay.mobile.mpay.utils;

import android.os.Handler;
import android.os.Message;

import com.unionpay.mobile.mpay.net.HttpConnection;
import com.unionpay.mobile.mpay.net.HttpRequest;

public final class NetworkRequestTask implements Handler.Callback, Runnable
{
  private HttpRequest request = null;
  private Handler handler = null;
  
  private ResponseListener callback = null;
  
  public NetworkRequestTask(String paramString, ResponseListener paramResponseListener)
  {
    this.request = new HttpRequest(paramString);
    // The handler binds to the constructing thread's looper, so that thread needs one, and
    // onResponse runs there.
    this.handler = new Handler(this);
    
    this.callback = paramResponseListener;
  }
  
  public final void startRequest()
  {
    // Each call starts a new thread that reuses the same request object.
    new Thread(this).start();
  }
  
  public final boolean handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    // Only run posts what 0. arg1 carries execute()'s result, and a null obj reaches the listener
    // as null bytes.
    case 0: 
      if (this.callback != null)
      {
        byte[] arrayOfByte = null;
        if (paramMessage.obj != null) {
          arrayOfByte = (byte[])paramMessage.obj;
        }
        this.callback.onResponse(paramMessage.arg1, arrayOfByte);
      }
      break;
    default: 
      break;
    }
    return true;
  }
  
  // Runs on the worker thread; the result is handed back through the handler.
  public final void run()
  {
    HttpConnection localHttpConnection = new HttpConnection(this.request);
    int i = localHttpConnection.execute();
    Message localMessage = this.handler.obtainMessage();
    localMessage.what = 0;
    localMessage.arg1 = i;
    localMessage.obj = localHttpConnection.getResponse();
    this.handler.sendMessage(localMessage);
  }
}
