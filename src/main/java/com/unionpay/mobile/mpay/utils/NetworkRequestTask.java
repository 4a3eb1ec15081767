/*
 * Performs one HTTP request for a URL on a new background thread and delivers the status code and
 * response bytes to a listener on the thread that built the task. startRequest spawns a thread
 * running run, which executes the connection and posts a what-0 message; handleMessage unpacks it
 * and calls onResponse, passing null bytes when none came back.
 */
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
  
  public NetworkRequestTask(String url, ResponseListener listener)
  {
    this.request = new HttpRequest(url);
    // Handler(Callback) binds to the constructing thread's Looper, so the task must be built on a
    // thread that has one; replies arrive on that thread.
    this.handler = new Handler(this);
    
    this.callback = listener;
  }
  
  public final void startRequest()
  {
    new Thread(this).start();
  }
  
  public final boolean handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 0: 
      if (this.callback != null)
      {
        byte[] response = null;
        if (msg.obj != null) {
          response = (byte[])msg.obj;
        }
        this.callback.onResponse(msg.arg1, response);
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
    HttpConnection connection = new HttpConnection(this.request);
    int status = connection.execute();
    Message message = this.handler.obtainMessage();
    message.what = 0;
    message.arg1 = status;
    message.obj = connection.getResponse();
    this.handler.sendMessage(message);
  }
}
