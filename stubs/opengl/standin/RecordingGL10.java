package opengl.standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's OpenGL ES 1.x (GL10). Robolectric never creates a GL context or
 * drives the GL thread, so this GL10 renders nothing: it records every call in order, with the
 * texture bound at that moment and a copy of any float buffer passed, and answers the calls that
 * return data (new texture names, no error).
 */
public final class RecordingGL10 implements InvocationHandler {
	/** One GL call. */
	public static final class Call {
		public final String name;
		public final Object[] args;
		/** The texture bound to GL_TEXTURE_2D when the call was made. */
		public final int texture;

		Call(String name, Object[] args, int texture) {
			this.name = name;
			this.args = args;
			this.texture = texture;
		}
	}

	public final List<Call> calls = new ArrayList<Call>();
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
	private int nextTexture = 1;
	private int bound;

	/** The calls of one GL function, in order. */
	public List<Call> calls(String name) {
		List<Call> found = new ArrayList<Call>();
		for (Call c : calls) {
			if (c.name.equals(name))
				found.add(c);
		}
		return found;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		if (method.getDeclaringClass() == Object.class) {
			if (method.getName().equals("equals"))
				return proxy == args[0];
			if (method.getName().equals("hashCode"))
				return System.identityHashCode(proxy);
			return "RecordingGL10";
		}
		Object[] copy = args == null ? new Object[0] : args.clone();
		for (int i = 0; i < copy.length; i++) {
			if (copy[i] instanceof FloatBuffer) {
				FloatBuffer b = ((FloatBuffer) copy[i]).duplicate();
				float[] f = new float[b.remaining()];
				b.get(f);
				copy[i] = f;
			}
		}
		String name = method.getName();
		if (name.equals("glGenTextures")) {
			int[] ids = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++)
				ids[(Integer) args[2] + i] = nextTexture++;
		} else if (name.equals("glBindTexture")) {
			bound = (Integer) args[1];
		}
		calls.add(new Call(name, copy, bound));
		Class<?> type = method.getReturnType();
		if (type == int.class)
			return 0;
		if (type == boolean.class)
			return false;
		if (type == String.class)
			return "";
		return null;
	}
}
