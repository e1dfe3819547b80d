package go;

/** Stand-in for the gomobile runtime's sequence class; Libgopeed reads it to load it before the kernel. */
public final class Seq {
    public static int a;
}
