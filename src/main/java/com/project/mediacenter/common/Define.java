/*
 * Gathers the app's shared constants: buffer and storage settings, numeric codes for local, online
 * and in-module audio list views, MediaStore column sets for queries, Chinese captions and menu
 * labels, timer event codes, task and download status codes, request URL templates and the status
 * strings of user operations. Only getColumns has logic, and it hands out a column set by list
 * index. Several arrays are positional, so their order matters to whoever indexes them. Many
 * captions are String.format templates whose count of %s must match the arguments passed.
 */
package com.project.mediacenter.common;

import android.provider.MediaStore;

/**
 * Every member is static, so the class is used without creating an instance.
 */
public class Define {

    /**
     * 缓冲区大小
     */
    public static final int BUFFER_SIZE = 4096;

    /**
     * 下载文件存储路径
     */
    public static final String FILE_SAVE_PATH = "/kx_Live";
    /**
     * TemporaryFile suffix
     */
    public static final String TEMP_FILE_SUFFIX = ".mcp";
    
    /**
     * Five, as a compile-time int constant; Java inlines such values into the classes that read
     * them, so those callers need recompiling if it changes.
     */
    public static final int TASK_SAME_TIME_MAX = 5;

    /* 音频检索常量值from here */
    public static final int AUDIO_TL = 0;

    /**
     * Local category codes run 1 to 6 after AUDIO_TL at 0, and the values 0 to 4 line up with the
     * rows of MEDIA_SHOW_IN_LIST_COLS; for example AUDIO_ALBUM (2) passed to getColumns gives the
     * album columns.
     */
    public static final int AUDIO_ALL_AUDIO = 1;

    public static final int AUDIO_ALBUM = 2;

    public static final int AUDIO_ARTIST = 3;

    public static final int AUDIO_PLAYLIST = 4;

    /**
     * AUDIO_FOLDER (5) and AUDIO_DOWNLOADED_DIR (6) lie past the last row of
     * MEDIA_SHOW_IN_LIST_COLS, so passing either one to getColumns throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int AUDIO_FOLDER = 5;

    public static final int AUDIO_DOWNLOADED_DIR = 6;

    /**
     * Online codes use the 30 range, apart from the local codes 0 to 6, so none of them is a valid
     * getColumns index.
     */
    public static final int AUDIO_ONLINE_ROOT = 30;

    public static final int AUDIO_ONLINE_SINGER = 31;

    public static final int AUDIO_ONLINE_SONGS = 32;

    /**
     * 120 and 121 sit above the in-module jump codes 100 to 104, so the two ranges do not overlap.
     */
    public static final int AUDIO_PLAYER_ACTIVITY_LIST = 120;
    
    public static final int AUDIO_RECENTLY_ADD = 121;

    /**
     * 模块内跳转常量值
     */
    public static final int AUDIO_ROOT = 100;
    
    /**
     * Each detail code is 100 plus the matching category code: album 2 gives 102, artist 3 gives
     * 103 and playlist 4 gives 104, which is why 104 is declared before 103 here without breaking
     * the pattern.
     */
    public static final int AUDIO_ALBUM_DETAIL = 102;
    
    public static final int AUDIO_PLAYLIST_DETAIL = 104;
    
    public static final int AUDIO_ARTIST_DETAIL = 103;
    
    /**
     * 60 lies outside the online codes 30 to 32 and every other range in this class, so it cannot
     * collide with them.
     */
    public static final int AUDIO_ONLINE_SINGER_SONGS = 60;

    /* 音频检索常量值to here */

    /**
     * 主界面名称
     */
    public static final String CAPTION_MAIN = "音乐库",
    /**
     * 导航标题之在线音乐库
     */
    CAPTION_ONLINE = "在线音乐库";

    /**
     * Two literal spellings of an unknown value, followed by the two Chinese captions shown for an
     * unknown artist and an unknown song title.
     */
    public static final String UNKNOWN_ = "unknown", UNKNOWN_F = "<unknown>",
            UNKNOWN_SHOW = "未知艺术家", UNKNOWN_TITLE_SHOW = "未知歌名";

    /**
     * 对话框之图片选项卡常量值
     */
    public static final int ID_HELP_PLAY_UI = 0, ID_HELP_MAIN_UI = 1,
            ID_HELP_ABOUT_UI = 2;

    /**
     * 播放模式
     */
    public static final String[] PLAY_MODE_PROMPT = { "顺序播放", "单曲重复", "全部重复",
            "随机播放" };
    /**
     * 检索音频库现有内容列表头信息
     */
    public static final String CAPTION_LIST_PAGE_HEADER[] = { "共有%s首歌曲", "",
            "共有%s张专辑", "共有%s位艺术家", "共有%s个列表", "共有%s个文件夹与%s首歌曲" };

    /**
     * 播放列表子项
     */
    public static final String LIST_PLAYLIST_SUB_ITEM[] = { "最近添加", "最近播放",
            "我的最爱" };

    /**
     * 音频检索相关之检索字段属性
     * <li>从系统中抓取的属性</li>
     */
    public static final String[] MEDIA_DETAIL_COLS = { MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.YEAR,
                    MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.ALBUM_ID };

    /**
     * 各列表类型对应的查询字段，按 ListType 索引
     */
    private static final String[][] MEDIA_SHOW_IN_LIST_COLS = {
        new String[] {},
                    new String[] { MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.DISPLAY_NAME,
                            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.DATA },
                    new String[] { MediaStore.Audio.Albums._ID,
                            MediaStore.Audio.Albums.ALBUM,
                            MediaStore.Audio.Albums.NUMBER_OF_SONGS,
                            MediaStore.Audio.Albums.ALBUM_ART },
                    new String[] { MediaStore.Audio.Artists._ID,
                            MediaStore.Audio.Artists.ARTIST,
                            MediaStore.Audio.Artists.NUMBER_OF_TRACKS },
                    new String[] { MediaStore.Audio.Playlists._ID,
                            MediaStore.Audio.Playlists.Members.AUDIO_ID,
                            MediaStore.Audio.Playlists.Members.ALBUM_ID,
                            MediaStore.Audio.Playlists.Members.TITLE,
                            MediaStore.Audio.Playlists.Members.ARTIST,
                            MediaStore.Audio.Playlists.Members.DATA },
    };

    /**
     * we need to know which ListType can display
     */
    public static String[] getColumns(int index) {
        // Returns the shared inner array itself, so a caller that changes an element changes it
        // for every later caller. Index 0 gives an empty array, 1 gives track columns, 2 album
        // columns, 3 artist columns and 4 playlist member columns. Any index below 0 or above 4
        // throws ArrayIndexOutOfBoundsException.
        return MEDIA_SHOW_IN_LIST_COLS[index];
    }

    /**
     * 音频检索相关之检索的音频库类别
     */
    public static final String CAPTION_TOP_HEADER_TITLE[] = { "本地媒体库",
            "全部音乐", "唱片集", "艺术家", "播放列表", "文件夹列表", "我的下载", "生活导航站" };

    /**
     * Holds eight entries, the same count as CAPTION_TOP_HEADER_TITLE, so each description sits at
     * the position of its title. Index 0 is empty, matching the root title, and both arrays must
     * be edited together to keep that pairing.
     */
    public static final String CAPTION_TOP_HEADER_TITLE_DESC[] = {
            "",
            "显示设备存储卡中所有自动扫描的媒体文件列表",
            "按《唱片集》分类显示设备存储卡中所有扫描出来的类别列表",
            "按《艺术家》分类显示设备存储卡中所有扫描出来的类别列表",
            "显示系统维护列表《最近添加》《最近播放》《我的最爱》与自定义列表（可由用户手工创建）",
            "按文件夹方式浏览存储卡中的目录结构与媒体文件",
            "显示当前软件下载的媒体文件",
                    "让您的生活更精彩"
    };

    /**
     * Three online list captions at positions 0 to 2.
     */
    public static final String[] ONLINE_CLASS = { "热门歌曲", "最新金曲", "歌手排行" };

    /**
     * MenuItem ConstString
     */
    public static final String MENU_ITEM_PLAYER = "播放器",
            MENU_ITEM_PLAY_UI_MODE_PIC = "封面模式",
            MENU_ITEM_HELP = "帮助",
            MENU_ITEM_PLAY_UI_MODE_LIST = "列表模式",
            MENU_ITEM_FEEDBACK = "意见反馈",
            MENU_ITEM_UPDATE = "检测更新",
            MENU_ITEM_SETTING = "设置",
            MENU_ITEM_PLAY_LIST_CLEAR = "清空列表",
            MENU_ITEM_ABOUT = "关于",
            MENU_ITEM_PLAY_LIST_ADD = "添加列表",
            MENU_ITEM_SLEEP_TIME = "睡眠定时",
            MENU_ITEM_RECOMMEND = "推荐好友",
            MENU_ITEM_RETURN = "返回界面",
            MENU_ITEM_EXIT_STOP = "返回停止",
            MENU_ITEM_QUIT = "退出";

    /**
     * Hints telling the user that a long press on a list item, or on a custom list item, opens its
     * actions.
     */
    public static final String PROMPT_LONG_CLICK_LIST = "长按列表项可操作",
            PROMPT_DEFINE_CLASS_LONG_CLICK_LIST = "长按自定义列表项可操作";
    
    /* 定时器相关对象标识 */
    public static final int EVENT_START = 2000, EVENT_REMOVE = 2001,
            EVENT_FINISHED = 2002, EVENT_STOP = 2003, EVENT_RESTART = 2004, EVENT_ADD = 2005;

    /* 任务当前状态 */
    /**
     * 任务排队中
     */
    public static final int TASK_STATUS_PENDING = 3000,
    /**
     * 任务进行中
     */
    TASK_STATUS_RUNNING = 3001,
    /**
     * 任务完成
     */
    TASK_STATUS_FINISHED = 3002,
    /**
     * 任务中断
     */
    TASK_STATUS_INTERRUPTED = 3003;
    
    /* 下载任务当前状态 */
    public static final int OBJECT_STATUS_NORMAL = 1000, OBJECT_STATUS_ADD = 1001,
            OBJECT_STATUS_DOWNLOAD = 1002, OBJECT_STATUS_FAILED = 1003, 
            OBJECT_STATUS_SUCCESS = 1004, OBJECT_STATUS_INTERRUPT = 1005,
            OBJECT_STATUS_REMOVE = 1006, OBJECT_STATUS_NOT = 1007;

    /**
     * Each template takes one argument; for example
     * String.format(CAPTION_LIST_PAGE_HEADER_DOWNLOADED, 3) yields 共有3个任务下载成功.
     */
    public static final String CAPTION_LIST_PAGE_HEADER_DOWNLOADED = "共有%s个任务下载成功",
            CAPTION_LIST_PAGE_HEADER_DOWNLOADING = "共有%s个任务未下载完成";

    /**
     * 版本信息安装请求地址
     */
    public static final String NT_OP_INSTALL = "http://www.music-portal.example/cms/install.php?installid=%s";
    /**
     * 意见反馈请求地址
     */
    public static final String NT_OP_FEEDBACK = "http://music-portal.example/cms/feedback.php?mobile=%s&version=%s&feedback=%s";
    /**
     * 注册请求地址
     */
    public static final String USER_OP_REGISTER = "https://www.music-portal.example/account/index.php?action=signup&sessionId=&username=%s&password=%s&question=&answer=";
    /**
     * 登录请求地址
     */
    public static final String USER_OP_LOGIN = "https://www.music-portal.example/account/index.php?action=login&sessionId=&username=%s&password=%s";
    /**
     * 修改密码请求地址
     */
    public static final String USER_OP_MODIFY_PWD = "https://www.music-portal.example/account/index.php?action=updpw&sessionId=%s&username=%s&password=%s&password2=%s";
    /**
     * 忘记密码请求地址
     */
    public static final String USER_OP_FORGET_PWD = "http://www.music-portal.example/account/index.php?action=repass&sessionId=%s&username=%s";
    /**
     * 用户登出请求地址
     */
    public static final String USER_OP_QUIT = "http://www.music-portal.example/account/index.php?action=logout&sessionId=%s";

    /* *********************************************************************
     * 定义用户操作结果接口提示常量字符
     * ********************************************************************* */
    /**
     * 成功
     */
    public static final String USER_STATUS_SUCCESS = "SUCCESS",
    /**
     * 失败
     */
    USER_STATUS_FAILED = "FAILED",
    /**
     * 错误或不合法操作
     */
    USER_STATUS_ILLEGAL = "ILLEGAL",
    /**
     * 帐号、密码、密码、验证码不完整
     */
    USER_STATUS_INCOMPLETE = "INCOMPLETE",
    /**
     * 密码错误
     */
    USER_STATUS_WRONGNP = "WRONGNP",
    /**
     * 用户被占用
     */
    USER_STATUS_USERBEING = "USERBEING",
    /**
     * 用户/动态码不存在
     */
    USER_STATUS_NOUSER = "NOUSER",
    /**
     * 用户未登录
     */
    USER_STATUS_NOLOGIN = "NOLOGIN",
    /**
     * 用户无密保问题
     */
    USER_STATUS_NOQUESTION = "NOQUESTION",
    /**
     * 返回密保问题
     */
    USER_STATUS_QUESTION = "QUESTION";

    /**
     * 处理中
     */
    public static final String USER_STATUS_PROCESSING = "PROCESSING";

}
