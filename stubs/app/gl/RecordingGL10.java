// Stand-in for the device's OpenGL ES 1 surface (a renderer is not rebuilt): a GL10 that draws
// nothing, hands out non-zero texture ids and records what each frame drew, so a run can report it.
package app.gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public class RecordingGL10 implements InvocationHandler {
	/** The GL10 to hand to the renderer. */
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, this);

	private int nextTextureId = 1;
	public int texturesCreated;
	public int texturesDeleted;
	// this frame
	public final Set<Integer> texturesBound = new LinkedHashSet<Integer>();
	public int clears;
	public int drawCalls;
	public int quads;

	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		// Ids count up from 1 and never recur, where a real driver may reuse a deleted one.
		if (name.equals("glGenTextures")) {
			int[] ids = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++)
				ids[(Integer) args[2] + i] = nextTextureId++;
			texturesCreated += (Integer) args[0];
		} else if (name.equals("glDeleteTextures")) {
			texturesDeleted += (Integer) args[0];
		} else if (name.equals("glBindTexture")) {
			texturesBound.add((Integer) args[1]);
		} else if (name.equals("glClear")) {
			clears++;
		} else if (name.equals("glDrawArrays") || name.equals("glDrawElements")) {
			drawCalls++;
			int mode = (Integer) args[0];
			int count = (Integer) args[name.equals("glDrawArrays") ? 2 : 1];
			quads += mode == GL10.GL_TRIANGLES ? count / 6 : mode == GL10.GL_TRIANGLE_STRIP ? Math.max(0, count - 2) / 2 : 0;
		} else if (name.equals("toString")) {
			return "RecordingGL10";
		} else if (name.equals("hashCode")) {
			return System.identityHashCode(proxy);
		} else if (name.equals("equals")) {
			return proxy == args[0];
		}
		// Other calls do nothing: glGetIntegerv leaves its array unfilled and glGetString returns
		// "", where real GL fills in and returns values.
		Class<?> type = method.getReturnType();
		if (type == int.class)
			return 0;
		if (type == boolean.class)
			return false;
		if (type == String.class)
			return "";
		return null;
	}

	/** What the frame drew, then the frame counters start again. */
	public String endFrame() {
		String report = "clears=" + clears + " drawCalls=" + drawCalls + " quads=" + quads + " texturesBound=" + texturesBound;
		clears = 0;
		drawCalls = 0;
		quads = 0;
		texturesBound.clear();
		return report;
	}
}
