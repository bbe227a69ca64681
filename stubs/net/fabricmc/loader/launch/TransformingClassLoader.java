// Stand-in for Fabric Loader's class loading: set as the JVM's system class loader, it defines the game's and
// the mod's classes itself and hands each one to Mixin's transformer first, so the mod's mixins are applied as
// Fabric applies them. Mixin is booted on the first class defined, with the configs named in fabric.mod.json.
package net.fabricmc.loader.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class TransformingClassLoader extends ClassLoader {
    private static final String[] PARENT_PACKAGES = {"java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "org.objectweb.asm.", "net.fabricmc.loader.launch.", "org.junit.",
            "org.opentest4j.", "org.apiguardian.", "org.apache.maven.surefire."};

    private IMixinTransformer transformer;
    private boolean booting;

    public TransformingClassLoader(ClassLoader parent) {
        super(parent);
    }

    /** The strings under the given path in the mod's fabric.mod.json. */
    public static List<String> modJson(String... path) {
        // This reads only string values, from the first fabric.mod.json on the class path.
        // Fabric's format also allows object entries, such as mixin configs with an environment or
        // entrypoints with an adapter, and on those getAsString throws in this stub.
        try (InputStream in = TransformingClassLoader.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            JsonElement element = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String key : path) element = element.getAsJsonObject().get(key);
            List<String> values = new ArrayList<>();
            element.getAsJsonArray().forEach(value -> values.add(value.getAsString()));
            return values;
        } catch (IOException e) {
            throw new IllegalStateException("fabric.mod.json unreadable", e);
        }
    }

    static byte[] classBytes(String name) throws IOException {
        try (InputStream in = TransformingClassLoader.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) loaded = fromParent(name) ? getParent().loadClass(name) : findClass(name);
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }

    private boolean fromParent(String name) {
        for (String prefix : PARENT_PACKAGES) {
            if (name.startsWith(prefix)) return true;
        }
        URL url = getParent().getResource(name.replace('.', '/') + ".class");
        return url != null && url.getProtocol().equals("jrt");
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            bootMixin();
            // Names with no class file go to the transformer too: Mixin generates some classes itself.
            byte[] bytes = transformer.transformClassBytes(name, name, classBytes(name));
            if (bytes == null) throw new ClassNotFoundException(name);
            return defineClass(name, bytes, 0, bytes.length);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    private synchronized void bootMixin() {
        if (transformer != null || booting) return;
        booting = true;
        MixinBootstrap.init();
        // The side is fixed to CLIENT here, whereas Fabric Loader sets it from the environment it
        // was launched in.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        modJson("mixins").forEach(Mixins::addConfiguration);
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mixin could not enter its default phase", e);
        }
        transformer = MixinService.transformerFactory.createTransformer();
    }
}
