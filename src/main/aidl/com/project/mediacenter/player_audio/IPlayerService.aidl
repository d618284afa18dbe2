package com.project.mediacenter.player_audio;

import com.project.mediacenter.common.DataEntity;

interface IPlayerService {
	void openFile(String path, int playmode);
	void stop();
	void pause();
	void play();
	void next();
	void previous();
	long position();
	long duration();
	long seek(long pos);
	void setPlayMode(int playmode);
	int getPlayMode();
	void showNotification();
	void hideNotification();
	int getStatus();
	void addSong(in DataEntity file);
	int removeSong(String path);
	void clearSong();
	int countSong();
	DataEntity getSong(int index);
	void playIndexOf(int index);
	void setCurrentPlayIndex(int index);
	int getCurrentPlayIndex();
	String getCurrentPlayFileName();
	void recordToDB();
	int getBufferPercentage();
	void setSleepTimeBase(long base);
	void setSleepTimeInterval(int interval);
	long getSleepTimeBase();
	int getSleepTimeInterval();
	void startSleepTime();
	void stopSleepTime();
}
