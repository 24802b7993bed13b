/*
 * Mutable holder of one feed item's fields; each getter returns what its setter last stored, which
 * is null, false or 0 until set.
 */
package old.com.excelliance.kxqp.stream.bean;

import java.util.List;

/**
 * One item of the news feed: a story, an ad or a placeholder. The feed's caller fills it.
 */
public class StreamInfoBean {
    /**
     * In the adapter test a temp item takes row type 0 and is the one bound row never reported as
     * exposed.
     */
    private boolean temp;
    private boolean ad;
    /**
     * Picks the big layout: for an ad, type 5 over 1; for a story, type 2 with its picture in
     * iv_large.
     */
    private boolean bigPic;
    /**
     * Stories draw their pictures from this list; in the adapter test one entry gives type 3, two
     * or three give type 4, and a slot with no entry keeps the placeholder.
     */
    private List<String> images;
    /**
     * Ad rows show this in tv_title in place of the title.
     */
    private String desc;
    /**
     * The picture URL of an ad row; an empty string leaves the placeholder.
     */
    private String imgUrl;
    private String title;
    private String source;
    /**
     * Shown in tv_comment with a fixed suffix, as "12评论" for 12.
     */
    private int commentNum;
    private String publishTime;

    public boolean isTemp() {
        return temp;
    }

    public void setTemp(boolean temp) {
        this.temp = temp;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public boolean isBigPic() {
        return bigPic;
    }

    public void setBigPic(boolean bigPic) {
        this.bigPic = bigPic;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }
}
