/*
 * Prepares a MultiDownTask on a background thread before any bytes are fetched. It builds a
 * DownloadState for the request. If that state is not valid, it sends HEAD requests, following
 * 300/301/302 replies by rewriting the request URL, then reads Content-Length, picks the thread
 * count and buffer size, lays out chunks and hands off to prepareTargetFile. If the state is
 * valid, it either reports a finished download or restores the saved lengths and refills chunks
 * before prepareTargetFile. Failures are passed to ErrorReporter and, unless the task is paused,
 * become a failed result for the task's listener.
 */
package com.brilezo.lock.download;

import android.database.Cursor;
import android.net.Uri;

import com.brilezo.lock.device.ErrorReporter;
import com.brilezo.lock.scene.ConnectivityUtils;
import com.telmerex.flocker.FLockerApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Holds only the task it prepares; every result is written into that task's fields rather than
 * returned.
 */
final class DownTaskStarter implements Runnable
{
  final MultiDownTask task;

  DownTaskStarter(MultiDownTask task)
  {
    this.task = task;
  }
  
  @Override
  public final void run(){
    try{
      // A task paused before this thread runs does nothing at all, and no callback fires.
      if (!this.task.paused)
      {
    	// Built fresh on each run, replacing any piece state already on the task; downloadedLength
    	// is zeroed and later refilled from this state or from progress.
    	this.task.pieces = new DownloadState(this.task.request.request.url, this.task.request.request.filePath, this.task.request.useMirrors);
        this.task.downloadedLength = 0;
        ProgressCallback progressCallback = this.task.request.request.progressCallback;
        // When the state is not valid the server is probed with HEAD; otherwise the else branch
        // resumes from it without any request.
        if (!this.task.pieces.valid)
        {
          try
          {
            DefaultHttpClient httpClient = this.task.createHttpClient();  
            HttpHead head;
            HttpResponse response;
            int statusCode;
            
            //循环多次验证，跟随重定向
            while(true){
          	  // Reset on every pass, so each hop of a redirect looks the proxy up again; one is
          	  // sought only when Wi-Fi is down and mobile data is up.
          	  this.task.proxyHost = null;
    		  if (!ConnectivityUtils.isWifiConnected(FLockerApp.appContext)) {            
    		    if(ConnectivityUtils.isMobileConnected(FLockerApp.appContext)) {
    		        Cursor cursor = null;   
    		        try
    		        {   
    		            // Reads the proxy column of the preferred APN row; any failure here, such
    		            // as an empty cursor or a missing column, is swallowed and leaves the
    		            // request without a proxy.
    		            final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");   
    		            cursor = FLockerApp.appContext.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);   
    		            if (cursor != null)   
    		            {   
    		                //游标移至第一条记录
    		                cursor.moveToNext();   
    		                String proxy = cursor.getString(cursor.getColumnIndex("proxy"));   
    		                if (proxy != null && proxy.trim().length() > 0) {   
    		                    this.task.proxyHost = proxy;   
    		                }   
    		            }    
    		        }catch (Exception e) {   
    		        }   
    		        finally   
    		        {   
    		            if (cursor != null)   
    		            {   
    		                cursor.close();   
    		            }   
    		        }   
    		    }   
    		  } 
    	      head = new HttpHead(this.task.request.request.url);	
    	      // Set on the HEAD request's own parameters, 15000 ms for connecting and for reading.
    	      int CONNECT_TIMEOUT=15000;
    	      int READ_TIMEOUT=15000;
              BasicHttpParams params = new BasicHttpParams(); 
              HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT); 
              HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);

              HttpClientParams.setRedirecting(params, true);

              head.setHeader("User-Agent","Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.0; .NET CLR 1.1.4322; .NET CLR 2.0.50215;)"); 
              head.setParams(params);
        	  if(this.task.proxyHost!=null){
        		// The APN proxy is always used on port 80, since the column read above supplies
        		// only a host.
        		HttpHost proxy = new HttpHost(this.task.proxyHost,80 );
            	httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        	  }
            	
              //获取执行响应码
              response = httpClient.execute(head);
              // Only 300, 301 and 302 keep the loop going; any other code leaves it and is judged
              // below, and so does a redirect without a Location header.
              statusCode = response.getStatusLine().getStatusCode();
              if((statusCode!=HttpStatus.SC_MULTIPLE_CHOICES)&&(statusCode!=HttpStatus.SC_MOVED_TEMPORARILY)&&(statusCode!=HttpStatus.SC_MOVED_PERMANENTLY)){
                break;
              }
              //得到新地址
              Header location = response.getLastHeader("Location");
              String newUrl = location == null ? null : location.getValue();
              if(newUrl==null){
                break;
              }
              // The redirect target replaces the request URL for good, so the chunk workers later
              // use it; the old client is shut down and a new one built for the next pass.
              this.task.request.request.url = newUrl;
              httpClient.getConnectionManager().shutdown();
              httpClient =this.task.createHttpClient() ; 
            }
            // Anything but 200 after the redirects becomes a ClientProtocolException, which the
            // first handler below reports with the third result argument true.
            if(statusCode!=HttpStatus.SC_OK){
            	httpClient.getConnectionManager().shutdown();
            	throw new ClientProtocolException("状态码错误:statusCode = "+statusCode+",资源地址可能不存在!");
            }
    
            Header header = null;
            // Only the first Content-Length header is used; without one totalLength keeps its
            // current value, 0 for a new task. A non-numeric value makes Long.valueOf throw
            // NumberFormatException, caught as IllegalArgumentException.
            Header[] headers = response.getHeaders("Content-Length");
            if (headers.length > 0)
            {
              header = headers[0];
            }
            if (header != null)
            {
              this.task.totalLength = Long.valueOf(header.getValue());
            }
            
            response.getHeaders("Content-Type");
            head.abort();
            httpClient.getConnectionManager().shutdown();
            
            //计算线程数量及缓冲大小
            if (this.task.totalLength > 0L)
            {
              this.task.rangeSupported = true;
              if (262144L > this.task.totalLength) {
                //如果文件大小太小，只需开启一个分片下载;
                this.task.threadCount = 1; 
              }else{
            	this.task.threadCount = 2; 
              }
              //缓冲大小为每个分片的长度，限制在64K到128K之间
              int bufSize = (int)(this.task.totalLength / this.task.threadCount);
              if(bufSize<1024 * 64){
            	  bufSize = 1024 * 64;
              }else if(bufSize > 1024 * 128){
            	  bufSize = 1024 * 128;
              }
              this.task.request.bufferSize = bufSize;
            }
            //如果支持范围访问
            if (this.task.rangeSupported)
            {
              // Chunks are laid out from the length, buffer size and thread count and committed at
              // once, before any byte is fetched.
              this.task.pieces.initChunks(task.totalLength, task.request.bufferSize, task.threadCount);
              this.task.pieces.commitProgress();
            }
            else
            {
              // MultiDownTask's callbacks treat a null pieces as one whole-file stream.
              this.task.pieces = null;
            }
            //准备下载的文件
            this.task.prepareTargetFile();
            if (progressCallback != null)
            {
              progressCallback.onProgress(this.task.request.request, this.task.downloadedLength, this.task.totalLength);
            }
          }catch (ClientProtocolException clientProtocolException){
        	ErrorReporter.report(clientProtocolException);
            clientProtocolException.printStackTrace();
            if ((this.task.paused) || (this.task.listener == null)){
            	return;
            }
            this.task.listener.onResult(false, this.task.request, true, this.task.transferredBytes);
          }catch (IllegalArgumentException illegalArgumentException){
          	ErrorReporter.report(illegalArgumentException);
              illegalArgumentException.printStackTrace();
              if ((!this.task.paused) && (this.task.listener != null)){
                this.task.listener.onResult(false, this.task.request, true, this.task.transferredBytes);
              }
          }catch (FileNotFoundException fileNotFoundException){
        	// A missing target file gets one more try: the parent directories and the file are
        	// created and prepareTargetFile runs again; if that fails too, the task fails unless
        	// it is paused.
        	ErrorReporter.report(fileNotFoundException);
            if(this.task.paused){
            	return;   
            }
        	//重新加载文件
            try{
				//得到目标文件名路径
				this.task.targetFile = new File(this.task.request.request.filePath);
				//如果不存在
				if (!this.task.targetFile.exists())
				{
					//如果父目录不存在，创建父目录
					if (!this.task.targetFile.getParentFile().exists())
					{
						this.task.targetFile.getParentFile().mkdirs();
					}
					this.task.targetFile.createNewFile();
				}
				
				//准备下载的文件
				this.task.prepareTargetFile();
				
				if (progressCallback != null)
				{
				  progressCallback.onProgress(this.task.request.request, this.task.downloadedLength, this.task.totalLength);
				}
            }catch(Exception e){
            	ErrorReporter.report(e);
                e.printStackTrace();
                if(!this.task.paused){
                	this.task.notifyFailure();
                	return;
                }
            }
          }catch (IOException ioException){
        	ErrorReporter.report(ioException);
            ioException.printStackTrace();
            if (this.task.paused){
            	return;
            }
            this.task.notifyFailure();
          }catch (Exception exception){
        	ErrorReporter.report(exception);
            exception.printStackTrace();
            if (this.task.paused){
            	return;
            }
            this.task.notifyFailure();
          }
        }
        else{
          // A saved state that is already complete is reported as success with no network request.
          try{
            // 已下载完成了?
            if (this.task.pieces.isComplete()){
              if (this.task.listener != null){
                this.task.listener.onResult(true, this.task.request, false, this.task.downloadedLength);
              }
            }
            else{
              // Resuming from saved pieces always uses ranged chunks; the lengths come from the
              // saved state and refillChunks rebuilds the chunk list before the file is prepared.
              this.task.rangeSupported = true;
              this.task.downloadedLength = this.task.pieces.getDownloadedBytes();
              this.task.totalLength = this.task.pieces.getTotalSize();
              this.task.pieces.refillChunks();
              if (progressCallback != null){
                progressCallback.onProgress(this.task.request.request,this.task.downloadedLength, this.task.totalLength);
              }
              this.task.prepareTargetFile();
            }
          }catch (Exception exception){
            ErrorReporter.report(exception);
            exception.printStackTrace();
            if (!this.task.paused){
              this.task.notifyFailure();
            }
          }
        }
      }
    } catch (Exception outerException){
        // Catches what the inner handlers let through, such as a failure while building
        // DownloadState or an exception thrown by a callback inside a handler.
        outerException.printStackTrace();
        ErrorReporter.report(outerException);
        outerException.printStackTrace();
        //此时状态非暂停，回调出错
        if (this.task.paused){
        	return;
        }
        this.task.notifyFailure();
    }
  }
}
