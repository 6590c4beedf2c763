/*
 * Order matters: Gem and Board compare ordinals with SUPER_HORIZONTAL to tell colours from supers.
 */
package i1;

/**
 * The kinds of gem: the five colours first, then the super gems.
 */
public enum GemType {
	GREEN, RED, YELLOW, PINK, BLUE, SUPER_HORIZONTAL, SUPER_VERTICAL, SUPER_2WAYS, SUPER_TIME
}
