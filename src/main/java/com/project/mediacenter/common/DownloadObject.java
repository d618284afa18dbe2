/*
 * Holds one download task as plain public fields, with size and duration kept as strings and
 * status taken from Define's OBJECT_STATUS codes. The helpers parse those strings into numbers or
 * build a list item's subtitle from them.
 */
package com.project.mediacenter.common;

import com.project.mediacenter.R;

/**
 * 下载对象,用于便于数据交换与传输
 */
public final class DownloadObject {

    /**
     * <li>下载任务的URL</li>
     * <li>下载完成的存储路径(LocalURL)</li>
     */
    public String mUrl;
    /**
     * 文件名称
     */
    public String mName;
    /**
     * 文件类型描述
     */
    public String mDescription;
    /**
     * 艺术家
     */
    public String mAuthor;
    /**
     * 文件时长(SHOW)
     */
    public String mDuration;
    /**
     * 文件存储路径名称
     */
    public String mSaveFileName;
    /**
     * 文件Size(SHOW)
     */
    public String mFileSize = "0";
    /**
     * 下载时间
     */
    public String mDateTime;
    /**
     * 文件下载状态
     */
    public int mStatus = Define.OBJECT_STATUS_NORMAL;
    
    /**
     * 下载进度
     */
    public long mProgress;

    public DownloadObject() {
    }

    /**
     * Copies all ten fields. Strings are immutable, so sharing them is enough, but any new field
     * must be added here or copies will lose it.
     */
    public DownloadObject(DownloadObject source) {
        mUrl = source.mUrl;
        mName = source.mName;
        mDescription = source.mDescription;
        mAuthor = source.mAuthor;
        mDuration = source.mDuration;
        mSaveFileName = source.mSaveFileName;
        mFileSize = source.mFileSize;
        mDateTime = source.mDateTime;
        mStatus = source.mStatus;
        mProgress = source.mProgress;

    }


    /**
     * 文件大小-转为实际大小(int)
     * 
     * @return long
     */
    public long fileSizeToInt() {
        return Common.stringToLong(mFileSize);
    }

    /**
     * 时长-转为实际大小(int)
     * 
     * @return int
     */
    public int durationTimeToInt() {
        // Parses mDuration on every call through Common.stringToInt.
        return Common.stringToInt(mDuration);
    }

    /**
     * ListItem中的副标题信息
     */
    public String toString() {
        // Builds two lines: the description caption followed by mDescription, then the size
        // caption followed by fileSizeToInt formatted by Common.formatSizeShow.
        StringBuilder buf = new StringBuilder();
        buf.append(Common.getString(R.string.listitem_caption_describe) + mDescription);
        buf.append("\n");
        buf.append(Common.getString(R.string.listitem_caption_size) + Common.formatSizeShow(fileSizeToInt()));
        return buf.toString();
    }
}
