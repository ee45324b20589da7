/* Stand-in for the GalroMex native 3D view renderer that com.GalroMex.Jni.qyJniApi loads: it draws
 * nothing, and keeps the view state that the setters set and the getters read (camera yaw, pitch
 * and roll with their limits, scale, show type, step, pow, inversion, target, current scene). */
#include <jni.h>
#include <string.h>

#define F(name) Java_com_GalroMex_Jni_qyJniApi_##name

static struct
{
	char root[512], scene[256];
	int width, height, showType, current, frames;
	long visible;
	float yaw, pitch, roll, pitchMin, pitchMax, rollMin, rollMax;
	float scale, step, outXY, sr, spanAg, ag, dx, dy;
	float target[3], targetAg, targetScale;
	jboolean inv, pow;
} s;

static float clamp(float v, float lo, float hi)
{
	return v < lo ? lo : (v > hi ? hi : v);
}

static void reset(void)
{
	memset(&s, 0, sizeof s);
	s.pitchMin = -90; s.pitchMax = 90;
	s.rollMin = -180; s.rollMax = 180;
	s.scale = 1; s.step = 1; s.targetScale = 1;
}

/* A drag of d: step scales it, inversion turns it round, pow makes it grow with its size. */
static float move(float d)
{
	if (s.pow)
		d = d < 0 ? -d * d : d * d;
	d *= s.step;
	return s.inv ? -d : d;
}

static void copyString(JNIEnv *env, jstring str, char *to, size_t size)
{
	to[0] = 0;
	if (str == NULL)
		return;
	const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
	strncpy(to, chars, size - 1);
	to[size - 1] = 0;
	(*env)->ReleaseStringUTFChars(env, str, chars);
}

static jfloatArray floats(JNIEnv *env, const float *values, int n)
{
	jfloatArray array = (*env)->NewFloatArray(env, n);
	(*env)->SetFloatArrayRegion(env, array, 0, n, values);
	return array;
}

JNIEXPORT void JNICALL F(Initialize)(JNIEnv *env, jclass c, jstring path)
{
	reset();
	copyString(env, path, s.root, sizeof s.root);
}

JNIEXPORT void JNICALL F(Destroy)(JNIEnv *env, jclass c) { reset(); }
JNIEXPORT void JNICALL F(SetViewport)(JNIEnv *env, jclass c, jint w, jint h) { s.width = w; s.height = h; }
JNIEXPORT void JNICALL F(Render)(JNIEnv *env, jclass c) { s.frames++; }

JNIEXPORT void JNICALL F(MoveCamera)(JNIEnv *env, jclass c, jfloat dx, jfloat dy, jfloat radian)
{
	s.yaw += move(dx);
	s.pitch = clamp(s.pitch + move(dy), s.pitchMin, s.pitchMax);
	s.roll = clamp(s.roll + radian, s.rollMin, s.rollMax);
}

/* The absolute form: the camera is turned to the given angles. */
JNIEXPORT void JNICALL F(MoveCameraEx)(JNIEnv *env, jclass c, jfloat yaw, jfloat pitch, jfloat roll)
{
	s.yaw = yaw;
	s.pitch = clamp(pitch, s.pitchMin, s.pitchMax);
	s.roll = clamp(roll, s.rollMin, s.rollMax);
}

JNIEXPORT void JNICALL F(Scale)(JNIEnv *env, jclass c, jfloat times) { if (times > 0) s.scale *= times; }
JNIEXPORT void JNICALL F(ScaleEx)(JNIEnv *env, jclass c, jfloat times) { if (times > 0) s.scale = times; }
JNIEXPORT jfloat JNICALL F(GetScale)(JNIEnv *env, jclass c) { return s.scale; }

JNIEXPORT void JNICALL F(MakeVisible)(JNIEnv *env, jclass c, jlong index, jint type) { s.visible = (long) index; s.current = type; }
JNIEXPORT void JNICALL F(MakeCurrent)(JNIEnv *env, jclass c, jint type) { s.current = type; }
JNIEXPORT jint JNICALL F(GetCurrent)(JNIEnv *env, jclass c) { return s.current; }

JNIEXPORT jfloatArray JNICALL F(GetTargetPos)(JNIEnv *env, jclass c) { return floats(env, s.target, 3); }

JNIEXPORT jfloatArray JNICALL F(GetTargetScale)(JNIEnv *env, jclass c)
{
	float scale[2] = { s.targetScale, s.targetScale };
	return floats(env, scale, 2);
}

/* Moves the target by (dx, dy), turns it by ag and answers its angle. */
JNIEXPORT jfloat JNICALL F(MoveTarget)(JNIEnv *env, jclass c, jfloat dx, jfloat dy, jfloat ag)
{
	s.target[0] += move(dx);
	s.target[1] += move(dy);
	s.targetAg += ag;
	return s.targetAg;
}

/* Scales the target by f about the point (x, y) and answers its scale. */
JNIEXPORT jfloat JNICALL F(ScaleTarget)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat f)
{
	if (f > 0)
	{
		s.target[0] = x + (s.target[0] - x) * f;
		s.target[1] = y + (s.target[1] - y) * f;
		s.targetScale *= f;
	}
	return s.targetScale;
}

JNIEXPORT void JNICALL F(ChangeCurFScene)(JNIEnv *env, jclass c, jstring name) { copyString(env, name, s.scene, sizeof s.scene); }

JNIEXPORT jfloat JNICALL F(GetOutXY)(JNIEnv *env, jclass c) { return s.outXY; }
JNIEXPORT void JNICALL F(SetOutXY)(JNIEnv *env, jclass c, jfloat xy) { s.outXY = xy; }
JNIEXPORT jboolean JNICALL F(GetInv)(JNIEnv *env, jclass c) { return s.inv; }
JNIEXPORT void JNICALL F(SetInv)(JNIEnv *env, jclass c, jboolean inv) { s.inv = inv ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT jfloat JNICALL F(GetStep)(JNIEnv *env, jclass c) { return s.step; }
JNIEXPORT void JNICALL F(SetStep)(JNIEnv *env, jclass c, jfloat step) { s.step = step; }
JNIEXPORT void JNICALL F(SetSr)(JNIEnv *env, jclass c, jfloat sr) { s.sr = sr; }
JNIEXPORT void JNICALL F(SetPow)(JNIEnv *env, jclass c, jboolean pow) { s.pow = pow ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT jfloat JNICALL F(GetSpanAg)(JNIEnv *env, jclass c) { return s.spanAg; }
JNIEXPORT void JNICALL F(SetSpanAg)(JNIEnv *env, jclass c, jfloat spanAg) { s.spanAg = spanAg; }
JNIEXPORT void JNICALL F(SetAg)(JNIEnv *env, jclass c, jfloat ag) { s.ag = ag; }
JNIEXPORT void JNICALL F(SetDx)(JNIEnv *env, jclass c, jfloat dx) { s.dx = dx; }
JNIEXPORT void JNICALL F(SetDy)(JNIEnv *env, jclass c, jfloat dy) { s.dy = dy; }

JNIEXPORT jfloat JNICALL F(GetCameraYaw)(JNIEnv *env, jclass c) { return s.yaw; }
JNIEXPORT jfloat JNICALL F(GetCameraPitch)(JNIEnv *env, jclass c) { return s.pitch; }
JNIEXPORT jfloat JNICALL F(GetCameraRoll)(JNIEnv *env, jclass c) { return s.roll; }
JNIEXPORT void JNICALL F(SetShowType)(JNIEnv *env, jclass c, jint type) { s.showType = type; }
JNIEXPORT jint JNICALL F(GetShowType)(JNIEnv *env, jclass c) { return s.showType; }

JNIEXPORT void JNICALL F(SetCameraRollMinMax)(JNIEnv *env, jclass c, jfloat min, jfloat max)
{
	s.rollMin = min; s.rollMax = max;
	s.roll = clamp(s.roll, min, max);
}

JNIEXPORT void JNICALL F(SetCameraPitchMinMax)(JNIEnv *env, jclass c, jfloat min, jfloat max)
{
	s.pitchMin = min; s.pitchMax = max;
	s.pitch = clamp(s.pitch, min, max);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	reset();
	return JNI_VERSION_1_6;
}
