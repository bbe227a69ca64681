// Stand-in for Minecraft's TooltipContext and its Default values.
package net.minecraft;

public interface class_1836 {
    enum class_1837 implements class_1836 {
        field_8934
    }
}
