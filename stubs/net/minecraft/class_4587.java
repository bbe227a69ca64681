// Stand-in for Minecraft's MatrixStack: the draw calls take one; no transformation is modelled.
package net.minecraft;

public class class_4587 {
}
