/*
 * Turns debug logging on or off through a flag that checkDebugMode sets from a marker file on
 * external storage or from a fixed list of device ANDROID_IDs; until that method runs the flag
 * stays false. All three text log methods write at error priority under the tag Logger.
 */
package com.tencent.ads;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.util.Arrays;

public class Logger {
	public static boolean debugEnabled = false;

	public static void checkDebugMode( Context context ) {
		try {
			String sdcard = Environment.getExternalStorageDirectory()
					.getPath();// 得到SDCard的绝对路径名
			String markerPath = sdcard + "/.aa/aa/aa/aaa.txt";
			File file = new File( markerPath );// 利用绝对路径创建File对象
			if( file.exists() ) {
				debugEnabled = true;
			}
		} catch( Exception e ) {
			debugEnabled = false;
		}

		// The device-ID check runs only when the marker file was absent or could not be read, and
		// it overwrites the flag with its own result.
		if( !debugEnabled ) {
			try {
				String androidID = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID );
				final String[] debugDeviceIds = { "a811a185ec253aa9",
						"5f2cfe14c7161889", "853c6c49e56aefbb",
						"3f716486a5095bf8", "1dbf13b118d6069c",
						"7ec0ca2583f5451b", "56ba96b1b278e6ad",
						"326c9e8d1503bf28", "1fb1e79b68212ba2",
						"4d98a961e5b088cb", "bbefbd32d8743f40",
						"655e42234ecf580e" };
				if( Arrays.asList( debugDeviceIds ).contains( androidID ) ) {
					debugEnabled = true;
				} else {
					debugEnabled = false;
				}
			} catch( Exception e ) {
				debugEnabled = false;
			}
		}
	}

	public static void logDebug( String sInfo ) {
		if( debugEnabled )
			Log.e( "Logger", sInfo );
	}

	public static void logInfo( String sInfo ) {
		if( debugEnabled )
			Log.e( "Logger", sInfo );
	}

	public static void logWarn( String sInfo ) {
		if( debugEnabled )
			Log.e( "Logger", sInfo );
	}

	/**
	 * Returns early on a null exception or a null stack trace, and in debug mode also on a null
	 * message, which skips printStackTrace too.
	 */
	public static void logException( Exception e ) {
		if( e == null )
			return;
		if( e.getStackTrace() == null )
			return;
		if( debugEnabled ) {
			if( e.getMessage() == null )
				return;
			Log.e( "Logger", e.getMessage() );
			Log.e( "Logger", Log.getStackTraceString( e ) );
		}
		e.printStackTrace();
	}
}
