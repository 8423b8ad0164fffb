// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * A named shader program, defined by shaders/core/<name>.json in its namespace. Loading fails
 * with FileNotFoundException when that file is missing, as in the game; when it is there nothing
 * is compiled, so it declares no uniforms and draws nothing.
 */
public class ShaderInstance {
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {
        ResourceLocation json = new ResourceLocation(name.m_135827_(), "shaders/core/" + name.m_135815_() + ".json");
        if (provider.m_213713_(json).isEmpty()) throw new FileNotFoundException(json.toString());
    }

    /** getUniform: null when the shader does not declare it. */
    public Uniform m_173348_(String name) { return uniforms.get(name); }
}
