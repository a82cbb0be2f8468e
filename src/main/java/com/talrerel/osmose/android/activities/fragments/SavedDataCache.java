package com.talrerel.osmose.android.activities.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.talrerel.osmose.core.files.DirectoryFiles;
import com.talrerel.osmose.core.utils.BaseUtils;
import com.talrerel.osmose.core.tools.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide static cache. It swaps non-primitive Serializable values in saved-state bundles for
 * BundleKey placeholders and keeps the values in memory under (session id, bundle id). It can also
 * write the whole store to a file named after a bundle id and read it back.
 */
public final class SavedDataCache {
	/**
	 * Types of values that are left in the bundle as is.
	 */
	@SuppressWarnings("rawtypes")
	private static final Set<Class> serializableTypes = Sets.newHashSet(Boolean.class, Double.class, Float.class, Integer.class, Long.class, Short.class, String.class);

	/**
	 * Entries extracted from bundles. Pairs correspond to (sessionId, bundleId).
	 */
	private static final HashMap<Pair<Long, Long>, HashMap<BundleKey, BundleEntry>> bundleStore = Maps.newHashMap();
	/**
	 * Keyed by the bundle id passed to readFromFile. deleteFiles looks entries up by its argument
	 * and removes them.
	 */
	private static final HashMap<Long, Set<File>> fileRegistry = Maps.newHashMap();
	/**
	 * Held as Object and compared only by identity in persistBundles.
	 */
	private static Object pendingActivity;

	/**
	 * Sets the directory of {@link DirectoryFiles} to the cache folder.
	 *
	 * @param context The Context to use.
	 */
	public static void initialize(final Context context) {
		DirectoryFiles.setDirectory(getCacheFolder(context));
	}

	/**
	 * Keeps a reference to the activity being paused. {@link #persistBundles(Activity, Bundle)} only writes the store to a file for this activity.
	 *
	 * @param activity The last activity that was paused.
	 */
	public static void setPendingActivity(final Activity activity) {
		pendingActivity = activity;
	}

	/**
	 * Removes all entries associated to the specified session ID.
	 *
	 * @param sessionId Unique identifier for the current session.
	 */
	public static void removeBundles(final long sessionId) {
		// An explicit iterator is used so entries can be removed while walking. Removing through
		// the map inside a for-each would throw ConcurrentModificationException.
		final Iterator<Map.Entry<Pair<Long, Long>, HashMap<BundleKey, BundleEntry>>> it = bundleStore.entrySet().iterator();
		while (it.hasNext()) {
			if (it.next().getKey().first == sessionId) {
				it.remove();
			}
		}
	}

	/**
	 * Replaces the serializable values of the specified bundle and of its nested bundles with keys, and keeps the values in memory.
	 * Used in conjunction with {@link #restoreBundle(Bundle, long)}, @see its javadoc.
	 *
	 * @param sessionId Unique identifier for the current session.
	 * @param bundle Bundle that needs its serializable items to be removed.
	 */
	public static void save(@Nullable final Object context, @Nullable final Bundle bundle, final long sessionId) {
		if (bundle == null) {
			return;
		}
		// A processed bundle already holds BundleKey placeholders. A second pass would wrap the
		// placeholders themselves, and the link to the stored values would be lost.
		if (bundle.containsKey("IS_MINIFIED_KEY")) {
			return;
		}
		// Keeps an id already in the bundle. Otherwise it makes a new one from the context's hash
		// and the current time.
		final Long bundleId = getBundleId(context, bundle, true);

		final HashMap<BundleKey, BundleEntry> result = extractSerializables(null, bundle);
		// When nothing is extracted, nothing is stored. The bundle is still marked and given an
		// id, so restoreBundle finds no entries and only clears the mark.
		if (!result.isEmpty()) {
			bundleStore.put(new Pair<>(sessionId, bundleId), result);
		}

		bundle.putBoolean(Keys.IS_MINIFIED_KEY, true);
		putBundleId(bundle, bundleId);
	}

	/**
	 * Blocking. {@link #save(Object, Bundle, long)} must be called before this.
	 *
	 * @param activity Activity that called {@link #setPendingActivity(Activity)}.
	 * @param outState Bundle used in {@link #save(Object, Bundle, long)}.
	 */
	public static void persistBundles(final Activity activity, @Nullable final Bundle outState) {
		// This only reads the id. A bundle that never went through save has none and fails here.
		final Long bundleId = getBundleId(null, outState, false);
		if (bundleId == null) {
			throw new IllegalStateException("Cannot finish saving using a bundle that was not saved.");
		}
		// Only the activity last passed to setPendingActivity writes, and only once, because the
		// reference is cleared first. The whole store, for every session, goes into a file named
		// after this bundle's id.
		if (pendingActivity == activity) {
			pendingActivity = null;
			writeToFile(activity, bundleStore, bundleId);
		}
	}

	/**
	 * Loads saved bundle entries from the file if the store is empty. Must be called before {@link #restoreBundle(Bundle, long)}.
	 *
	 * @param activity The activity to use as a context.
	 * @param savedInstanceState Bundle that holds the id of the saved entries, if they exist.
	 */
	public static void restore(final Activity activity, @Nullable final Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}
		final Long bundleId = getBundleId(null, savedInstanceState, false);
		if (bundleId == null) {
			return;
		}
		// The file is merged only when the store is empty, so entries still in memory are never
		// overwritten. A missing or unreadable file throws IllegalStateException.
		if (bundleStore.isEmpty()) {
			bundleStore.putAll(SavedDataCache.<HashMap<Pair<Long, Long>, HashMap<BundleKey, BundleEntry>>> readFromFile(activity, bundleId));
		}
	}

	/**
	 * Retrieves serializable objects from the bundle store. The result bundle will have the entries of the original bundle.
	 *
	 * @param restauredBundle Bundle that will be injected with the missing serializable objects.
	 * @param sessionId Unique identifier for the current session.
	 */
	public static void restoreBundle(@Nullable final Bundle restauredBundle, final long sessionId) {
		if (restauredBundle == null) {
			return;
		}
		final Long bundleId = getBundleId(null, restauredBundle, false);
		if (bundleId == null) {
			return;
		}

		// Entries are removed as they are read, so a saved bundle can be restored once per
		// session. A second call finds nothing.
		final HashMap<BundleKey, BundleEntry> entries = bundleStore.remove(new Pair<>(sessionId, bundleId));
		if (entries != null) {
			reinjectSerializables(entries, restauredBundle);
		}
		// The mark is cleared even when no entries were found, so the bundle can be saved again.
		restauredBundle.remove(Keys.IS_MINIFIED_KEY);
	}

	/**
	 * Deletes the files that were read from the cache for the specified id.
	 *
	 * @param sessionId Identifier the files were read with.
	 */
	public static void deleteFiles(final long sessionId) {
		if (fileRegistry.containsKey(sessionId)) {
			final Set<File> files = fileRegistry.remove(sessionId);
			for (final File file : files) {
				if (!file.delete()) {
					Log.e("Contoso", "Could not delete file. File will be deleted later.");
				}
			}
		}
	}

	/**
	 * Retrieve the serializable objects of a bundle and store them in a Serializable object.
	 *
	 * @param mapToUse Map containing serializable objects.
	 * @param b Bundle that that needs its serializable items to be removed.
	 */
	private static HashMap<BundleKey, BundleEntry> extractSerializables(final HashMap<BundleKey, BundleEntry> mapToUse, @NonNull final Bundle b) {
		final HashMap<BundleKey, BundleEntry> map = mapToUse == null ? Maps.<BundleKey, BundleEntry> newHashMap() : mapToUse;
		// One id per bundle level. Nested bundles get their own id from the recursive call, and
		// nanoTime makes each id differ.
		final long id = generateId(b);
		// Loops over a copy of the key set, because the loop removes and re-puts keys in the
		// bundle.
		for (final String key: new HashSet<>(b.keySet())) {
			final Object value = b.get(key);
			if (value instanceof Serializable) {
				// Matches exact classes. Values of the seven listed types stay in place. Every
				// other Serializable is replaced by its BundleKey.
				if (!serializableTypes.contains(value.getClass())) {
					b.remove(key);
					final BundleEntry e = new BundleEntry(id, (Serializable) value);
					map.put(e.key, e);
					b.putSerializable(key, e.key);
				}
			} else if (value instanceof Bundle) {
				// Nested bundles share one map, so a single store entry covers the whole bundle
				// tree.
				extractSerializables(map, (Bundle) value);
			}
		}
		return map;
	}

	/**
	 * Sets the serializable objects of the specified bundle to the serializable map values.
	 *
	 * @param entries Map containing serializable objects.
	 * @param bundle Bundle that will be injected with the serializable objects.
	 */
	private static void reinjectSerializables(@Nullable final HashMap<BundleKey, BundleEntry> entries, @NonNull final Bundle bundle) {
		if (entries == null || entries.isEmpty()) {
			return;
		}
		for (final String key: new HashSet<>(bundle.keySet())) {
			final Object value = bundle.get(key);
			if (value != null) {
				// Exact class check: only placeholders made by extractSerializables are replaced.
				if (value.getClass().equals(BundleKey.class)) {
					final BundleKey bundleKey = (BundleKey) value;
					// The placeholder is removed even when its value is missing, so no BundleKey
					// is left in a restored bundle.
					bundle.remove(key);
					final BundleEntry entry = entries.remove(bundleKey);
					if (entry != null) {
						bundle.putSerializable(key, entry.value);
					}
				} else if (value instanceof Bundle) {
					reinjectSerializables(entries, (Bundle) value);
				}
			}
		}
	}

	private static <T extends Serializable> T readFromFile(final Context context, final long bundleId) {
		try {
			final File cacheFile = new File(getCacheFolder(context), Long.toString(bundleId));
			final Pair<FileInputStream, File> files = new Pair<>(new FileInputStream(cacheFile), cacheFile);
			try {
				final ObjectInputStream ois = new ObjectInputStream(files.first);
				@SuppressWarnings("unchecked")
				final T entries = (T) ois.readObject();
				ois.close();
				files.first.close();
				// Each file read is recorded under its bundle id so deleteFiles can remove it. The Set
				// keeps repeated reads of one file as a single entry.
				Set<File> f = fileRegistry.get(bundleId);
				if (f == null) {
					f = Sets.newHashSet();
					fileRegistry.put(bundleId, f);
				}
				f.add(files.second);
				return entries;
			} finally {
				files.first.close();
			}
		} catch (final IOException | ClassNotFoundException e) {
			// Read and class-loading failures are rethrown unchecked instead of returning a
			// partial store.
			throw new IllegalStateException("Cannot read from file ! ", e);
		}
	}

	/**
	 * Blocking.
	 */
	private static void writeToFile(final Context context, final Serializable object, final long bundleId) {
		try {
			final File cacheFile = new File(getCacheFolder(context), Long.toString(bundleId));
			// The file is deleted, then recreated, so it only ever holds the latest store.
			if (cacheFile.exists()) {
				if (!cacheFile.delete()) {
					throw new IOException("Could not delete file ! " + cacheFile.getAbsolutePath());
				}
			}
			if (!cacheFile.createNewFile()) {
				throw new IOException("Could not create file ! " + cacheFile.getAbsolutePath());
			}

			final FileOutputStream fos = new FileOutputStream(cacheFile);
			try {
				final ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(object);
				oos.close();
				fos.close();
			} finally {
				fos.close();
			}
		} catch (final IOException e) {
			throw new IllegalStateException("Cannot save to file ! ", e);
		}
	}

	private static File cacheFolder;

	private static File getCacheFolder(final Context context) {
		// The folder is resolved from the first context and then cached. Its existence is
		// rechecked on every call, since Android may clear the cache directory.
		if (SavedDataCache.cacheFolder == null) {
			final File dir = new File(context.getCacheDir(), "saveddatacache");
			SavedDataCache.cacheFolder = dir;
		}
		if (!SavedDataCache.cacheFolder.exists()) {
			if (!SavedDataCache.cacheFolder.mkdirs()) {
				throw new IllegalStateException("Could not create cache directory !");
			}
		}
		return SavedDataCache.cacheFolder;
	}

	public static void putBundleId(@Nullable final Bundle bundle, final long id) {
		if (bundle != null) {
			bundle.putLong(Keys.BUNDLE_ID_KEY, id);
		}
	}

	public static Long getBundleId(@Nullable final Object secondIdPart, @Nullable final Bundle bundle, final boolean overrideIfAbsent) {
		final Long idFromBundle = bundle != null && bundle.containsKey(Keys.BUNDLE_ID_KEY) ? bundle.getLong(Keys.BUNDLE_ID_KEY) : null;
		// An id already in the bundle wins. A new one is generated only when it is absent and
		// overrideIfAbsent is true; otherwise the result is null.
		return idFromBundle == null && overrideIfAbsent ? Long.valueOf(generateId(secondIdPart)) : idFromBundle;
	}

	private static long generateId(@Nullable final Object secondIdPart) {
		// nanoTime is mixed in so two calls on the same object give different ids.
		return BaseUtils.combineHash((long) (secondIdPart == null ? 0 : secondIdPart.hashCode()), System.nanoTime());
	}

	/**
	 * Bundle keys.
	 */
	private static final class Keys {
		/**
		 * Key that marks whether a bundle was saved using this helper or not.
		 */
		static final String IS_MINIFIED_KEY = "IS_MINIFIED_KEY";
		/**
		 * Key under which the bundle id is stored.
		 */
		static final String BUNDLE_ID_KEY = "BUNDLE_ID_KEY";

		private Keys() {
		}
	}

	static final class BundleEntry implements Serializable {
		private final BundleKey key;
		private final Serializable value;

		/*
		 * @param bundleId The bundle the value comes from.
		 * 
		 * @param value Value from which the key is extracted.
		 */
		private BundleEntry(final long bundleId, final Serializable value) {
			key = new BundleKey(bundleId, value);
			this.value = value;
		}
	}

	/**
	 * Serializable so it can sit in a bundle and be written to the file along with the store.
	 */
	static class BundleKey implements Serializable {
		private final long uniqueId;

		/**
		 * @param bundleId The bundle the value comes from.
		 * @param value Value from which the key is extracted.
		 */
		private BundleKey(final long bundleId, final Serializable value) {
			// Mixes the bundle-level id with a fresh id for the value, so equal values in one
			// bundle still get distinct keys.
			uniqueId = BaseUtils.combineHash(bundleId, generateId(value));
		}

		@Override
		public int hashCode() {
			// Hash and equality depend only on uniqueId, so a key read back from a bundle or file
			// matches the one held in the map.
			return BaseUtils.combineHash(0, uniqueId);
		}

		@Override
		public boolean equals(final Object o) {
			return uniqueId == ((BundleKey) o).uniqueId;
		}
	}
}
