/*
 * Holds one media-list item's fields (title, id, display name, path, duration, size, artist, a
 * byte type code, album image path and MIME type) and lets Android pass it across a Parcel.
 * writeToParcel writes the ten fields in a fixed order, and CREATOR rebuilds an object by making
 * an empty instance that readFromParcel fills in that same order. Each constructor fills only the
 * fields its use needs; the rest stay null, and type stays TYPE_NORMAL unless a constructor sets
 * it.
 */
package com.project.mediacenter.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 该实体类功能如下：
 * <ul>
 * <li>顶级标题实体，作为第一层Header等信息</li>
 * <li>作为List列表项信息整合实体</li>
 * <li>开关界面设置信息为实体</li>
 * <li>网络音乐库列表之MODEL</li>
 * </ul>
 */
public class DataEntity implements Parcelable {
    /**
     * {@linkplain #type}类型
     * <ul>
     * <li>File Path</li>
     * <li>DB Const</li>
     * <li>Multi-Thread Downloader</li>
     * </ul>
     */
    public static final byte TYPE_PATH = 0, TYPE_FILE = 1, TYPE_DB = 2,
            TYPE_MT_URL = 3, TYPE_DOWNLOAD = 4, TYPE_NORMAL = 100;

    /**
     * 标题
     */
    public String title;
    /**
     * 唯一ID
     */
    public String id;
    /**
     * 文件显示名称
     */
    public String displayname;
    /**
     * 文件存储路径
     */
    public String path;
    /**
     * 时长
     */
    public String duration;
    /**
     * URL地址文件大小
     */
    public String size;
    /**
     * 艺术家名称
     */
    public String artist;
    /**
     * 类型，默认为TYPE_NORMAL
     * <ul>
     * <li>TYPE_PATH</li> 带有文件路径的实体
     * <li>TYPE_DB</li> 特殊常量
     * <li>TYPE_MT_URL</li> 多线程下载标识用
     * <li>TYPE_DOWNLOAD</li> 下载标识用
     * </ul>
     */
    public byte type = TYPE_NORMAL;
    
    public String albumImagePath;

    public String mimetype;

    public DataEntity() {
    }

    public DataEntity(String title) {
        this.title = title;
    }

    public DataEntity(String title, String dname) {
        this.title = title;
        this.displayname = dname;
    }

    /**
     * Chosen over the three-String constructor only when the third argument is typed byte, e.g.
     * new DataEntity(p, n, DataEntity.TYPE_FILE); a String there selects the download constructor
     * instead.
     */
    public DataEntity(String path, String displayname, byte type) {
        this.path = path;
        this.displayname = displayname;
        this.type = type;
    }

    /**
     * Marks the item as a multi-thread download; the URL goes into path, and size stays a string
     * until getSize parses it.
     */
    public DataEntity(String displayname, String url, String size) {
        this.type = TYPE_MT_URL;
        this.displayname = displayname;
        this.path = url;
        this.size = size;
    }

    /**
     * 获取文件的size属性的真实大小
     *
     * @return 文件大小
     */
    public long getSize() {
        // Parses the size string through Common.stringToLong on every call; the result is not
        // cached.
        return Common.stringToLong(this.size);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must keep the same field order as readFromParcel, because a Parcel is read back by
        // position; a new field has to go at the same spot in both methods.
        dest.writeString(this.title);
        dest.writeString(this.id);
        dest.writeString(this.displayname);
        dest.writeString(this.path);
        dest.writeString(this.duration);
        dest.writeString(this.size);
        dest.writeString(this.artist);
        dest.writeByte(this.type);
        dest.writeString(this.albumImagePath);
        dest.writeString(this.mimetype);
    }

    public static final Creator<DataEntity> CREATOR = new Creator<DataEntity>() {
        public DataEntity createFromParcel(Parcel source) {
            // The no-arg constructor sets type to TYPE_NORMAL, but readFromParcel then overwrites
            // it with the value that was sent.
            DataEntity msg = new DataEntity();
            msg.readFromParcel(source);
            return msg;
        }

        public DataEntity[] newArray(int size) {
            return new DataEntity[size];
        }
    };

    private void readFromParcel(Parcel source) {
        this.title = source.readString();
        this.id = source.readString();
        this.displayname = source.readString();
        this.path = source.readString();
        this.duration = source.readString();
        this.size = source.readString();
        this.artist = source.readString();
        this.type = source.readByte();
        this.albumImagePath = source.readString();
        this.mimetype = source.readString();
    }
}
