/*
 * Runs one resumable download split over worker threads and gathers their callbacks.
 * DownTaskStarter fills in the length, range flag, piece state and buffer size, then calls
 * prepareTargetFile, which creates the file and submits DownloadChunk workers to a TaskPool. Each
 * worker reports bytes through onDownByte and its end through onChunkFinished or onChunkError. A
 * finished worker is handed the next chunk until none remain, and then the outcome reaches the
 * ResultCallback. The callbacks are synchronized on the task, and the paused and cancelled flags
 * make late callbacks do nothing after a stop.
 */
package com.brilezo.lock.download;

import com.brilezo.lock.event.TaskPool;
import com.brilezo.lock.device.ErrorReporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 断点下载Task
 */
public final class MultiDownTask implements DownloadListener
{
  private static boolean verbose =false;
  /**
   * Host of the APN proxy found by DownTaskStarter, or null when none was found.
   */
  String proxyHost = null;
  ResultCallback listener;
  DownloadState pieces;
  File targetFile;
  UrlMirrorPicker request;
  private TaskPool taskPool;
  int threadCount = 2;

  /**
   * Workers currently submitted; stopAllChunks iterates this Vector only inside a block
   * synchronized on it.
   */
  private Vector<DownloadChunk> runningChunks = new Vector<DownloadChunk>();

  boolean rangeSupported = false;
  long totalLength = 0;
  /**
   * downloadedLength is taken from the piece state when there is one, while transferredBytes
   * counts only bytes this task object's workers received, and failure results report the latter.
   */
  long downloadedLength = 0;
  //总共下载字节
  long transferredBytes=0L;
  /**
   * Set by stopAllChunks and cancel and cleared only by resume; worker callbacks do nothing while
   * it is set.
   */
  boolean paused;

  /**
   * Set by cancel and when every piece is complete, after which callbacks, pause and onChunkError
   * ignore the task.
   */
  private boolean cancelled = false;
  /**
   * 构造函数，设置请求，并设置暂停状态为false
   * @param request
   */
  public MultiDownTask(UrlMirrorPicker request){
    this.request=request;
    this.paused=false;
    this.threadCount=2;
  }
  /**
   * 创建一个http client
   */
  static DefaultHttpClient createHttpClient(){
	  // Each call returns a new client with a 15 s connect timeout, a 20 s read timeout, a
	  // 9216-byte socket buffer and redirects on; callers shut its connection manager down
	  // themselves.
	  int CONNECT_TIMEOUT=15000;
	  int READ_TIMEOUT=20000;
      int BUFFER_SIZE = 9216;

      BasicHttpParams params = new BasicHttpParams(); 
      HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT); 
      HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT); 
      HttpConnectionParams.setSocketBufferSize(params, BUFFER_SIZE); 

      HttpClientParams.setRedirecting(params, true);
      
      return new DefaultHttpClient(params);
  }

  /**
   * 创建文件，并创建多线程下载
   */
  final void prepareTargetFile() throws FileNotFoundException {
    this.targetFile = new File(request.request.filePath);
	try {
		//创建文件
		if (!this.targetFile.exists()){
			// Directory and file creation are each tried at most three times, 100 ms apart;
			// failures are only reported, and the pool setup below runs even if the file still
			// does not exist.
			int count=3;
			while(!this.targetFile.getParentFile().exists()&&count>0){
				try{
					this.targetFile.getParentFile().mkdirs();
					Thread.sleep(100);
				}catch (Exception e) {
					ErrorReporter.report(e);
				}
				count-=1;
			}
			count=3;
			while(!this.targetFile.exists()&&count>0){
				try{
					this.targetFile.createNewFile();
					Thread.sleep(100);
				}catch (Exception e) {
					ErrorReporter.report(e);
				}
				count-=1;
			}
		}
	}catch(Exception e){
		ErrorReporter.report(e);
		e.printStackTrace();
	}

    // Any earlier pool is shut down first, so a second call, as from resume, replaces the pool of
    // the previous run.
    if (this.taskPool != null)
    {
      this.taskPool.shutdown();
    }
    this.taskPool = new TaskPool(this.threadCount, 96);
    
    //如果服务器不支持断点传输
    if (!this.rangeSupported)
    {
      // Without ranges a single worker fetches the whole URL with the known length, which is 0
      // when no Content-Length was read.
      DownloadChunk singleChunk = new DownloadChunk(this.request.request.url, this.totalLength, this.targetFile);
      singleChunk.setListener(this);
      this.runningChunks.add(singleChunk);
      this.taskPool.submit(null,null,singleChunk);
      return;
    }
    
    //获取块
    List<Chunk> chunks = this.pieces.getChunks();
    // With no chunk list there is nothing to submit: the file is not sized and no result fires.
    if(chunks == null){
    	return;
    }
    //创建文件大小
    try{
      // The file is set to totalLength before any worker starts; a failure here is only printed
      // and the workers are still submitted.
      RandomAccessFile randomAccessFile = new RandomAccessFile(this.targetFile, "rwd");
      randomAccessFile.setLength(this.totalLength);
      randomAccessFile.close();
    }catch (Exception e){
      e.printStackTrace();
    }
    
    Iterator<Chunk> chunkIterator = chunks.iterator();
    //下载块
    while (true)
    {
      if (!chunkIterator.hasNext())
      {
        return;
      }
      Chunk chunk = chunkIterator.next();
      // One worker per chunk; each reports back to this task and is tracked in runningChunks so
      // stopAllChunks can reach it.
      DownloadChunk downloadChunk = new DownloadChunk(this.request.request.url, chunk, this.targetFile);
      downloadChunk.setListener(this);
      this.runningChunks.add(downloadChunk);
      this.taskPool.submit(null,null,downloadChunk);
    }
  }

  /**
   * 通知任务失败
   */
  final void notifyFailure()
  {
    // Reports failure with transferredBytes; with no listener, as after cancel or release, nothing
    // happens.
    if (this.listener != null)
    {
      this.listener.onResult(false, this.request, false, this.transferredBytes);
    }
  }

  /**
   * 暂停任务
   */
  @Override
  public synchronized final void pause()
  {
    // Only saves piece progress and sets no flag, so workers keep running until stopAllChunks or
    // cancel.
    if ((this.pieces != null) && (!this.cancelled)){
      this.pieces.commitProgress();
    }
  }

  /**
   * 下载了一段数据，记录进度
   */
  @Override
  public synchronized final void onDownByte(int bytesNums,int index){
      try
      {
      
        // Bytes arriving after a pause or cancel are dropped. Example without ranges: two calls of
        // 100 bytes leave transferredBytes and downloadedLength both at 200.
        if (!this.cancelled && !this.paused)
        {
          this.transferredBytes += bytesNums;
          if (this.pieces == null){
              // Without ranges there is no piece record: the bytes transferred are the progress.
              this.downloadedLength = this.transferredBytes;
          }else{
              this.pieces.addProgress(bytesNums,index);
              this.downloadedLength = this.pieces.getDownloadedBytes();
          }
          // A missing request or progress callback throws here; the handler reports it and
          // rethrows to the calling worker.
          if (this.request == null){
              throw new NullPointerException("the param request is null in MultiDownTask onDownByte() method.");
          }
          if (this.request.request == null){
              throw new NullPointerException("the param request.request is null in MultiDownTask onDownByte() method.");
          }
          if (this.request.request.progressCallback == null){
              throw new NullPointerException("the param processCallback is null in MultiDownTask onDownByte() method.");
          }
          //通知观察者，下载字节数量
          this.request.request.progressCallback.onProgress(this.request.request, this.downloadedLength, this.totalLength);
        }
       
        
      }catch (Exception e) {
    	  ErrorReporter.report(e);
          e.printStackTrace();
          throw e;
      }
  }


  /**
   * 块下载工作完成后调用该方法释放线程池连接
   * @param index
   */
  @Override
  public synchronized final void onChunkFinished(int index,DownloadChunk chunk,boolean downComplete,boolean resultFlag){

	  // A worker finishing after pause or cancel is only stopped, and no result is sent.
	  if (this.cancelled || this.paused){
	        chunk.stop();
	        return;
	  }
	  
      // Single-stream case: its only worker ending ends the task, reporting downloadedLength on
      // success and transferredBytes otherwise.
      if (this.pieces == null)
      {
          if (this.listener != null)
          {
            this.listener.onResult(downComplete, this.request, resultFlag, downComplete ? this.downloadedLength : this.transferredBytes);
          }
          return;
      }
      
	  
	  // With no network, or after release cleared the request, every worker stops and a failure is
	  // sent; stopAllChunks also sets paused, so later callbacks return early.
	  if(!NetUtil.isNetworkAvailable() || this.paused||request==null||request.request==null){
        chunk.stop();
        //中断所有下载块
        stopAllChunks();
        if (this.listener != null){
            this.listener.onResult(false, this.request, resultFlag, this.transferredBytes);
        }
        return ;
	  }
	  
	  //已经下载并移除一个块
	  this.pieces.removeChunk(index);
	  //为块分配新的下载空间
	  Chunk nextChunk= this.pieces.allocateChunk();
	  
	  // The finished chunk has just been dropped from the piece state; if another chunk is free
	  // the same worker takes it, otherwise the worker is stopped and leaves runningChunks.
	  if (nextChunk != null){
		//继续下载
        chunk.assign(nextChunk);
      }else{
        //停止
        chunk.stop();
        //从块执行列队中移除
        if (this.runningChunks != null){
            this.runningChunks.remove(chunk);
        }
        //所有分片下载完成
        if (this.pieces.isComplete()){
          // Completion sets cancelled so callbacks from workers still in the pool are ignored, and
          // the pool is shut down before success is sent.
          this.runningChunks.clear();
          this.cancelled = true;
          if (this.taskPool != null)
          {
            this.taskPool.shutdown();
          }
          this.taskPool = null;
          if (this.listener != null){
            this.listener.onResult(true, this.request, resultFlag, this.downloadedLength);
          }
        }
        
        //执行列队中所有块执行完成
        else{
            // Pieces remain but no worker is left, so the task fails; while other workers still
            // run, nothing is sent yet.
            if (((this.runningChunks != null) && (this.runningChunks.size() == 0)) && (this.listener != null)){
            	this.listener.onResult(false, this.request, resultFlag, this.transferredBytes);
            }
        }
    }  
  }

  /**
   * 块下载出错时停止该块，所有块结束后通知结果
   * @param chunk
   * @param resultFlag
   */
  @Override
  public synchronized final void onChunkError(DownloadChunk chunk ,boolean resultFlag)
  {
    // A failing worker is stopped and removed; only when the last one is gone is a result sent,
    // success if the piece state is complete anyway.
    if ((this.runningChunks == null) || (this.cancelled)){
    	return;
    }
    try{
    	//停止块
    	chunk.stop();
    
	    //从块执行列队中移除
	    if (this.runningChunks != null){
	        this.runningChunks.remove(chunk);
	    }
      
	    
	    
	    if (((this.runningChunks != null) && (this.runningChunks.size() == 0)) && (this.listener != null)){
	    	//重试次数
	        this.request.retryCount = this.request.request.retryCount;
	        if ((this.pieces != null) && (this.pieces.isComplete())){
	        	 //完成下载
	            this.listener.onResult(true, this.request, resultFlag, this.downloadedLength);        
	        }
	        else{
	            this.listener.onResult(false, this.request, resultFlag, this.transferredBytes);
	        }
	        
        if (this.taskPool != null){
        	this.taskPool.shutdown();
        }
        this.taskPool = null;
      }
   }catch(Exception e){
	   ErrorReporter.report(e);
       e.printStackTrace();
   }
  }

  final void start(){
    // Each call starts a new thread running DownTaskStarter, which rebuilds the piece state and
    // prepares the file again.
    new Thread(new DownTaskStarter(this)).start();
  }

  /**
   * 释放任务持有的资源
   */
  final synchronized void release(){
	  try{
		  // Clears the request's callbacks and paths and detaches it, so later worker callbacks
		  // find request.request null; the listener is cleared before stopAllChunks, so stopping
		  // sends no result.
		  if(request!=null&&request.request != null){
			  //释放自己
			  request.request.taskId = null;
			  request.request.completionListener = null;
			  request.request.resultCallback = null;
			  request.request.progressCallback = null;
			  request.request.filePath = null;
			  request.request.url = null;
			  request.request = null;
		  }
		  this.listener = null;
		  stopAllChunks();
		  this.pieces = null;
	  }catch(Exception e){
		  ErrorReporter.report(e);
	      e.printStackTrace();
	  }
  }


  /**
   * 停止所有的下载chunks和线程池连接
   */
  final synchronized void stopAllChunks()
  {
    // Progress is committed before workers stop, and paused is set so callbacks arriving meanwhile
    // return early; iterating the Vector needs the explicit lock on it.
    if(this.runningChunks != null){
	    if (this.pieces != null){
	      this.pieces.commitProgress();
	    }
	    this.paused = true;
	    synchronized (this.runningChunks){
		     Iterator<DownloadChunk> chunkIter = this.runningChunks.iterator();
		     while(chunkIter.hasNext()){
		       DownloadChunk chunk = chunkIter.next();
		       chunk.stop();
		     }
		     this.runningChunks.clear();
	    }

	    if (this.taskPool != null){
	      this.taskPool.shutdown();
	    }
	    this.taskPool = null;
    }
  }
  
  /**
   * 开始继续下载任务、重连
   */
  final synchronized void resume()
  {
    // Only a paused task resumes. Without ranges the download restarts from byte 0 with one
    // worker, and a missing file gets one retry after its directories are created.
    if (!this.paused){
    	return;
    }
    this.paused = false;
    ProgressCallback callback = request.request.progressCallback;
    if(!rangeSupported){
    	//创建文件
    	try {
			downloadedLength = 0;
			//准备下载的文件
			prepareTargetFile();
			if (callback != null){
				callback.onProgress(request.request,downloadedLength, totalLength);
			}
		}catch (FileNotFoundException fe) {
    		//reload and try again.
    		try{
    			//得到目标文件名路径
    			this.targetFile = new File(this.request.request.filePath);
    			//如果不存在
    			if (!this.targetFile.exists())
    			{
    				//如果父目录不存在，创建父目录
    				if (!this.targetFile.getParentFile().exists())
    				{
    					this.targetFile.getParentFile().mkdirs();
    				}
    				this.targetFile.createNewFile();
    			}
    			prepareTargetFile();
    		}catch(Exception fne){
    			ErrorReporter.report(fne);
    	        fne.printStackTrace();
    	        notifyFailure();
    		}
    		
    	} catch (Exception e) {
    		ErrorReporter.report(e);
    		e.printStackTrace();
    		notifyFailure();
    	}
    	return;
    }
    // No piece state, as after cancel, means starting over through DownTaskStarter.
    if(this.pieces == null){
      start();
      return;
    }
    // Under the lock on the piece state, progress is reset, chunks are refilled if none remain and
    // workers are submitted again; a missing file gets one retry, as above.
    synchronized (this.pieces){	      
      //重置下载数
      pieces.resetProgress();
      this.downloadedLength = this.pieces.getDownloadedBytes();
      try {
    	  //没有块时重新分配块
          if (this.pieces.getChunkCount() == 0){
        	  this.pieces.refillChunks();
          }
          //准备下载的文件
          prepareTargetFile();
          if (callback != null){
        	  callback.onProgress(request.request,this.downloadedLength, this.totalLength);
          }
      }catch(FileNotFoundException fe){
    	  ErrorReporter.report(fe);
    	  //reload and try again.
    	  try{
    		  //得到目标文件名路径
    		  this.targetFile = new File(this.request.request.filePath);
    		  //如果不存在
    		  if (!this.targetFile.exists()){
    			  //如果父目录不存在，创建父目录
    			  if (!this.targetFile.getParentFile().exists()){
    				  this.targetFile.getParentFile().mkdirs();
    			  }
    			  this.targetFile.createNewFile();
    		  }
    		  prepareTargetFile();
    	  }catch(Exception fne){
    		  ErrorReporter.report(fne);
  	          fne.printStackTrace();
  	          notifyFailure();
    	  }
	   }catch (Exception e){
		 ErrorReporter.report(e);
	     notifyFailure();
	     e.printStackTrace();
	   }	    
	}
  }

  public final boolean isPaused(){
    return this.paused;
  }
  
  /**
   * 取消任务
   */
  protected final void cancel() {
	  try{
		  // Flags are set and the listener cleared before stopAllChunks, so stopping the workers
		  // sends no result.
		  this.cancelled = true;
		  this.paused = true;
	      this.listener = null;
	      stopAllChunks();
	      this.pieces = null;
	  }catch(Exception e){
		  ErrorReporter.report(e);
	      e.printStackTrace();
	  }
  }
  

}
