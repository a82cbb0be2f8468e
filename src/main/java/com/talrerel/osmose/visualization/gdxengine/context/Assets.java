package com.talrerel.osmose.visualization.gdxengine.context;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.g3d.loader.ObjLoader;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMaterial;
import com.badlogic.gdx.graphics.g3d.model.data.ModelTexture;
import com.badlogic.gdx.graphics.g3d.utils.TextureProvider;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.UBJsonReader;
import com.talrerel.common.gdx.assets.texture.TextureAsset;
import com.talrerel.core.gdx.assets.models.ModelAsset;
import com.talrerel.core.gdx.assets.models.named.NamedModel;

/**
 * The engine's asset managers: models and textures of the scene, and shader assets. Models are
 * handed out as {@link NamedModel}s named after their file.
 */
public class Assets {
  /** Set when no GL context draws the scene (tests, off-screen): plain batches, no scene shaders. */
  public static boolean headless;

  public static final AssetManager assetManager = newManager(new DocumentFileHandleResolver());
  public static final AssetManager shaderManager = newManager(new InternalFileHandleResolver());

  /** The engine's own images (POI icons), loaded once from the app's files. */
  public static final Textures textures = new Textures();

  /** Layers that load their own images through the shared managers extend this. */
  protected Assets() {
  }

  /** Textures by path in the app's files, loaded on first use; none without a GL context. */
  public static final class Textures {
    private final java.util.Map<String, Texture> loaded = new java.util.HashMap<>();

    private Textures() {
    }

    /** @return the texture of the image at that path, null when {@link #headless} */
    public synchronized Texture get(final String path) {
      if (headless) {
        return null;
      }
      Texture texture = loaded.get(path);
      if (texture == null) {
        texture = new Texture(Gdx.files.internal(path));
        loaded.put(path, texture);
      }
      return texture;
    }

    /** Frees every texture loaded. */
    public synchronized void dispose() {
      for (final Texture texture : loaded.values()) {
        texture.dispose();
      }
      loaded.clear();
    }
  }

  private static AssetManager newManager(final FileHandleResolver resolver) {
    final AssetManager manager = new AssetManager(resolver);
    manager.setLoader(ModelAsset.class, new ModelAssetLoader(resolver));
    manager.setLoader(TextureAsset.class, new TextureAssetLoader(resolver));
    return manager;
  }

  /**
   * Downloaded documents (models of the catalogue) are named by their absolute path; the others
   * are the app's own files.
   */
  static final class DocumentFileHandleResolver implements FileHandleResolver {
    private final InternalFileHandleResolver internal = new InternalFileHandleResolver();

    @Override
    public FileHandle resolve(final String fileName) {
      return new java.io.File(fileName).isAbsolute() ? Gdx.files.absolute(fileName) : internal.resolve(fileName);
    }
  }

  /** Loads .g3dj (JSON), .g3db (binary JSON) and .obj (Wavefront) models with their textures. */
  static final class ModelAssetLoader extends SynchronousAssetLoader<ModelAsset, ModelAssetLoader.Parameters> {
    static final class Parameters extends AssetLoaderParameters<ModelAsset> {
    }

    private ModelData data;

    ModelAssetLoader(final FileHandleResolver resolver) {
      super(resolver);
    }

    private static ModelData read(final FileHandle file) {
      if (file.extension().equalsIgnoreCase("obj")) {
        return new ObjLoader().loadModelData(file, new ObjLoader.ObjLoaderParameters());
      }
      final G3dModelLoader loader = file.extension().equalsIgnoreCase("g3db")
          ? new G3dModelLoader(new UBJsonReader())
          : new G3dModelLoader(new JsonReader());
      return loader.loadModelData(file);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(final String fileName, final FileHandle file, final Parameters parameter) {
      data = read(file);
      final Array<AssetDescriptor> dependencies = new Array<>();
      for (final ModelMaterial material : data.materials) {
        if (material.textures != null) {
          for (final ModelTexture texture : material.textures) {
            dependencies.add(new AssetDescriptor<>(texture.fileName, TextureAsset.class));
          }
        }
      }
      return dependencies;
    }

    @Override
    public ModelAsset load(final AssetManager manager, final String fileName, final FileHandle file, final Parameters parameter) {
      final ModelData modelData = data != null ? data : read(file);
      data = null;
      final TextureProvider textures = new TextureProvider() {
        @Override
        public Texture load(final String name) {
          return manager.get(name, TextureAsset.class);
        }
      };
      return new NamedModel(modelData, textures, fileName);
    }
  }

  /** Loads image files as textures. */
  static final class TextureAssetLoader extends SynchronousAssetLoader<TextureAsset, TextureAssetLoader.Parameters> {
    static final class Parameters extends AssetLoaderParameters<TextureAsset> {
    }

    TextureAssetLoader(final FileHandleResolver resolver) {
      super(resolver);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(final String fileName, final FileHandle file, final Parameters parameter) {
      return null;
    }

    @Override
    public TextureAsset load(final AssetManager manager, final String fileName, final FileHandle file, final Parameters parameter) {
      return new TextureAsset(TextureData.Factory.loadFromFile(file, false));
    }
  }
}
