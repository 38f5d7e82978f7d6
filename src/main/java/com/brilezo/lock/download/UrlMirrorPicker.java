/*
 * Picks a download host for a DownloadRequest from a weighted mirror list and rewrites the
 * request's URL and file path. The constructor splits the URL into host and path, setMirrors
 * stores candidate hosts with their weights, and each chooseMirror call draws one at random by
 * weight, applies it and removes it from the lists.
 */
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
      // Each weight owns a share of 0 to 100 in proportion to it. Example: weights 1 and 3 give
      // 0–25 to index 0 and 25–100 to index 1; 25 matches index 0 since ranges are tested in
      // order, 60 gives 1. No match returns 0.
      int count = this.weights.size();
      int total = 0;
      int k = 0;
      float lower = 0.0F;
     
      while (k < count)
      {
        total += this.weights.get(k);
        k++;
      }
      int index = 0;
      while (index < count)
      {
        int weight = this.weights.get(index);
        float upper = weight * 100.0F / total + lower;
        if ((percent >= lower) && (percent <= upper))
          return index;
        index++;
        lower = upper;
      }
      return 0;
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
        // A single mirror is applied and the lists dropped, so later calls do nothing.
        if (this.urls.size() == 1) {
          applyHost(this.urls.get(0));
          this.urls = null;
          this.weights = null;
          return;
        }

        // Two random ints are summed and folded into 0 to 99 for pickIndex; the chosen mirror is
        // then removed so a later call cannot pick it again.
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
        applyHost(this.urls.get(position));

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
          String hostAndPath = this.request.url;
          hostAndPath = hostAndPath.substring(hostAndPath.indexOf("://") + 3);
          int slash = hostAndPath.indexOf("/");
          this.hostPrefix = ("http://" + hostAndPath.substring(0, slash));
          this.pathSuffix = hostAndPath.substring(slash);
          this.request.url = (this.hostPrefix + this.pathSuffix);
        }
      }
    
      final void setMirrors(List<String> urlList, List<Integer> weightList)  {
        int size=0;
        if(urlList!=null) size=urlList.size();
        // listLoaded is set even for an empty list, and an empty or null list turns mirrors off.
        // weightList needs at least as many entries as urlList; an error partway leaves the copies
        // short and useMirrors unchanged.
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
