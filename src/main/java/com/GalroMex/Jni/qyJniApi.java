/*
 * Exposes a native library's scene and camera controls to Java as static methods; every member
 * except getRootPath is implemented in native code. The static initializer loads that library the
 * first time the class is used, so no native method can be reached before the load has run.
 * getRootPath is plain Java: it builds a directory path under the external storage root.
 */
package com.GalroMex.Jni;

import android.content.Context;

import com.Player.Core.Utils.CommenUtil;

import java.io.File;

public class qyJniApi {

	static{
		// Runs once, when the class is initialized; if the library cannot be found, an
		// UnsatisfiedLinkError is thrown and the class cannot be used.
		System.loadLibrary("GalroMex");
	}
	/**
	 * Public and mutable, so any caller may change this default directory name at run time.
	 */
	public static String sRootDir="GalroMex";
	public static String getRootPath(Context context,String directory)
	{	
		// Joined with a plain "/", so the directory is always placed directly under the storage
		// root; for example, a root of /sdcard and the directory GalroMex give /sdcard/GalroMex.
		return new File(CommenUtil.getExternalStorageFile(context)).getAbsolutePath() + "/"+directory;
	}
	/**
	 * The path is passed to native code unchanged; nothing on the Java side checks that it exists.
	 */
	public static native void Initialize(String path);//初始化
	public static native void Destroy();//销毁
	public static native void SetViewport(int width,int height);
	public static native void Render();//渲染场景

	public static native void MoveCamera(float dx,float dy, float radian);
	public static native void MoveCameraEx(float dx,float dy, float radian);
	public static native void Scale(float times);
	public static native void ScaleEx(float times);

	public static native void MakeVisible(long index, int type);
	/**
	 * The array length is decided by native code, so callers should check it before indexing.
	 */
	public static native float[] GetTargetPos();
	public static native void ChangeCurFScene(String fSceneName);
	public static native float GetOutXY();
	public static native void SetOutXY(float xy);
	public static native boolean GetInv();
	public static native void SetInv(boolean bInv);
	public static native float GetStep();
	public static native void SetStep(float step);
	public static native void SetSr(float sr);
	public static native void MakeCurrent(int type);
	public static native void SetPow(boolean bPow);
	public static native float GetSpanAg();
	public static native void SetSpanAg(float spanAg);
	public static native void SetAg(float ag);
	public static native void SetDx(float dx);
	public static native void SetDy(float dy);
	public static native int GetCurrent();
	public static native float MoveTarget(float dx, float dy, float ag);
	public static native float ScaleTarget(float dx, float dy, float s);


	public static native float GetScale();

	public static native float GetCameraYaw();

	public static native float GetCameraPitch();

	public static native float GetCameraRoll();

	public static native void SetShowType(int type);

	public static native int GetShowType();
	
	public static native float[] GetTargetScale();
	
	public static native void SetCameraRollMinMax(float min,float max);
	
	public static native void SetCameraPitchMinMax(float min,float max);

}
