/*
 * Activity whose only view is the file's name and which plays the file with a MediaPlayer prepared
 * synchronously in onCreate. The name comes from the filePath extra, while playback uses the URI
 * in the path extra. onDestroy stops playback if it is still running and always releases the
 * player.
 */
package com.mivoro.musicplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The built-in player: shows the name of the file in the extras and plays it (path: its file
 * URI, filePath: its path) until the player closes.
 */
public class PlayerActivity extends Activity {

	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String filePath = getIntent().getStringExtra("filePath");
		TextView name = new TextView(this);
		name.setText(new File(filePath).getName());
		setContentView(name);
		// Created before the try, so onDestroy has a player to release even when preparing fails.
		player = new MediaPlayer();
		try {
			player.setDataSource(this, Uri.parse(getIntent().getStringExtra("path")));
			player.prepare();
			player.start();
		} catch (IOException e) {
			Toast.makeText(this, "Can't play " + filePath, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		if (player.isPlaying())
			player.stop();
		player.release();
		super.onDestroy();
	}
}
