package app.codec.lz77;

/**
 * One header of a DecodeState. DecodeState only stores these in the list that setLayers hands it
 * and returns them; it reads nothing from them.
 */
public class AppPaths {
}
