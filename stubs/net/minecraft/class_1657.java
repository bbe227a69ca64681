// Stand-in for Minecraft's PlayerEntity: the client's player, present once a world is joined.
package net.minecraft;

public class class_1657 {
}
