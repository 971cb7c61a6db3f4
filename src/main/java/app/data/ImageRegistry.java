/*
 * Singleton that records TextureInfo entries in a shared static list, each keyed by its normalized
 * path; unregister removes only the first entry whose key matches.
 */
package app.data;

import java.util.ArrayList;

public class ImageRegistry {
	public static ArrayList entries = new ArrayList();
	private static ImageRegistry instance;

	private ImageRegistry() {
	}

	public static ImageRegistry getInstance() {
		if (instance == null) {
			instance = new ImageRegistry();
		}

		return instance;
	}

	public void register(String path, int width, int height, int bitsPerPixel, String category) {
		String key = normalizeName(path);

		TextureInfo t = new TextureInfo(key, width, height, bitsPerPixel, path, category);
		entries.add(t);
	}

	/**
	 * A path with a dot after position 0 loses its extension, the /2x, /4x and _p16 markers, any
	 * /stageN and /lvN folders, and a leading slash, so "/2x/stage3/bg.png" becomes "bg". N counts
	 * downward so that "/stage12" is removed whole, before "/stage1" could leave a stray "2".
	 */
	public String normalizeName(String name) {
		if (name.lastIndexOf(".") > 0) {
			name = name.substring(0, name.lastIndexOf(".")).replaceAll("/2x", "").replaceAll("/4x", "")
					.replaceAll("_p16", "");

			for (int i = 50; i > -1; i -= 1) {
				name = name.replaceAll("/stage" + i, "");
			}

			for (int i = 20; i > -1; i -= 1) {
				name = name.replaceAll("/lv" + i, "");
			}

			if (name.charAt(0) == '/') {
				name = name.substring(1);
			}

		}
		return name;
	}

	public void unregister(String name) {
		String key = normalizeName(name);

		for (int i = 0; i < entries.size(); i += 1) {
			if (((TextureInfo) entries.get(i)).key.equals(key)) {
				entries.remove(i);
				return;
			}
		}
	}
}
