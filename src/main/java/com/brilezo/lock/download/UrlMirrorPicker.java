package com.brilezo.lock.download;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

final class UrlMirrorPicker { 
	short retryCount;
    String hostPrefix;
    String pathSuffix;
    DownloadRequest request;
    boolean useMirrors;
    boolean keepSource;
    List<Integer> weights;
    List<String> urls;
    boolean mirrorApplied;
    boolean listLoaded;
    int bufferSize;
    final NetUtil owner;

    /**
     * 按权重把0-100之间的数映射到镜像下标
     */
    private int pickIndex(int percent)
    {
      int i = this.weights.size();
      int j = 0;
      int k = 0;
      float f1 = 0.0F;
     
      while (k < i)
      {
        int m = ((Integer)this.weights.get(k)).intValue();
        j += m;
        k++;
      }
      int n = 0;
      while (n < i)
      {
        int i1 = ((Integer)this.weights.get(n)).intValue();
        float f3 = i1 * 100.0F / j + f1;
        if ((percent >= f1) && (percent <= f3))
          return n;
        n++;
        f1 = f3;
      }
      n = 0;
      return n;
    }
    
    private void applyHost(String host) {
        this.mirrorApplied = false;
        this.retryCount = 0;
        if(host.startsWith("http://")){
          this.request.url = (host + this.pathSuffix);
        }else{
          this.request.url = ("http://" + host + this.pathSuffix);
        }
        if(!this.request.url.endsWith(".jpg"))
        {
            request.url = request.url+".jpg";
        }
        if(!this.request.filePath.endsWith(".jpg"))
        {
            request.filePath = request.filePath+".jpg";
        }
      }
    
      final void chooseMirror()
      {
        if (this.urls == null) {
          return;
        }
        if (this.urls.size() == 1) {
          applyHost((String)this.urls.get(0));
          this.urls = null;
          this.weights = null;
          return;
        }

        Random rnd = new Random(System.currentTimeMillis());
        int part1 = rnd.nextInt();
        rnd.setSeed(System.currentTimeMillis()+rnd.nextInt());
        int part2 = rnd.nextInt();
        int sum = part1 + part2;
        if(sum < 0){
          sum = -sum;
        }
        int randNum = sum % 100;
        int position = pickIndex(randNum);
        applyHost((String)this.urls.get(position));

        this.urls.remove(position);
        this.weights.remove(position);
      }
    
      UrlMirrorPicker(NetUtil owner, DownloadRequest request, boolean keepSource,boolean useMirrors)
      {
    	this.owner=owner;
        this.keepSource = keepSource;
        this.request = request;
        this.mirrorApplied = false;
        this.retryCount = 0;
        this.useMirrors = useMirrors;
        if (this.useMirrors) {
          String str1 = this.request.url;
          str1 = str1.substring(str1.indexOf("://") + 3);
          int i = str1.indexOf("/");
          this.hostPrefix = ("http://" + str1.substring(0, i));
          this.pathSuffix = str1.substring(i);
          this.request.url = (this.hostPrefix + this.pathSuffix);
        }
      }
    
      final void setMirrors(List<String> urlList, List<Integer> weightList)  {
        int size=0;
        if(urlList!=null) size=urlList.size();
        listLoaded = true;
        if (size > 0) {
          try
          {
            urls = new ArrayList<String>(size);
            weights = new ArrayList<Integer>(size);
            int i = 0;
            while (i < size)
            {
                urls.add(urlList.get(i));
                weights.add(weightList.get(i));
                i++;
            }
            this.useMirrors = true;
          }
          catch (Exception e)
          {
          }
        } 
        else {
          this.useMirrors = false;
        }
      }
}
