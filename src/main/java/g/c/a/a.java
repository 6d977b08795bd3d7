package g.c.a;

/**
 * Declares no members. It only binds the first type argument of h to this class.
 */
public final class a<TranscodeType>
        extends com.bumptech.glide.TransitionOptions<a<TranscodeType>, TranscodeType> {
}
