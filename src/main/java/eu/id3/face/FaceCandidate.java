package eu.id3.face;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * Wraps a native candidate handle; the instance releases it only if it created the handle itself.
 */
public class FaceCandidate implements AutoCloseable, Serializable {

    static {
        FaceNative.loadLibraries();
    }

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The internal face candidate handle.
     */
    private transient long handle;

    /**
     * Indicates if the candidate can be disposed.
     */
    private transient boolean disposable;

    /**
     * Initializes a new instance of the {@link FaceCandidate} class.
     *
     * @throws FaceException any error that occurred during the initialization.
     */
    public FaceCandidate() throws FaceException {
        // Marked disposable before the native call, so an instance that owns its handle is
        // released by close or finalize.
        this.disposable = true;
        long[] pHandle = {0};
        int err = nInitialize(pHandle);
        if (err != FaceError.SUCCESS.getValue()) {
            throw new FaceException(err);
        }

        this.handle = pHandle[0];
    }

    /**
     * Wraps an existing face candidate handle, which is not disposed by this instance.
     * @param handle face candidate handle.
     * @throws FaceException any error that occurred during the initialization.
     */
    public FaceCandidate(long handle) throws FaceException {
        // The caller keeps ownership of this handle; close leaves it alone.
        this.handle = handle;
        this.disposable = false;
    }

    /**
     * Dispose this face candidate.
     */
    @Override
    public void close()
    {
        // Only handles created by this instance are released.
        if (this.disposable)
        {
            long[] pHandle = {0};
            pHandle[0] = this.handle;
            nDispose(pHandle);
            // Stores the value nDispose wrote back, which a repeated close then passes again.
            this.handle = pHandle[0];
        }
    }

    @Override
    protected void finalize()
    {
        this.close();
    }

    /**
     * Returns the face candidate handle
     * @return the handle
     */
    public long getHandle() {
        return this.handle;
    }

    /**
     * Returns a new face candidate based on the current instance.
     *
     * @return A new face candidate based on the current instance, or null if the copy failed.
     */
    @Override
    public FaceCandidate clone()
            throws FaceException
    {
        // A new native candidate is created as the copy target; if the copy fails it is closed
        // here.
        FaceCandidate clone = new FaceCandidate();

        int err = nCopyTo(this.handle, clone.getHandle());
        if (err != FaceError.SUCCESS.getValue())
        {
            // A failed copy returns null instead of throwing, so callers must check the result.
            clone.close();
            return null;
        }

        return clone;
    }

    /**
     * Returns the face candidate identifier.
     *
     * @return The face candidate identifier.
     * @throws FaceException Any error that occurs during the computation.
     */
    public String getId()
            throws FaceException
    {
        // First call passes a null buffer with size -1 so the native side reports the needed
        // length as INSUFFICIENT_BUFFER.
        byte[] id = null;

        int[] idSizeArray = new int[1];
        idSizeArray[0] = -1;

        int err = nGetId(this.handle, id, idSizeArray);
        if (err == FaceError.INSUFFICIENT_BUFFER.getValue())
        {
            // Allocates exactly the reported byte count and asks again.
            id = new byte[idSizeArray[0]];
            err = nGetId(this.handle, id, idSizeArray);
        }

        if (err != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(err);
        }

        // Decodes only the byte count reported by the last call, as the UTF-8 the native side
        // writes.
        return new String(id, 0, idSizeArray[0], StandardCharsets.UTF_8);
    }

    /**
     * Returns the face candidate score.
     *
     * @return The face candidate score.
     * @throws FaceException Any error that occurs during the computation.
     */
    public int getScore()
            throws FaceException
    {
        int[] scoreArray = new int[1];

        int err = nGetScore(this.handle, scoreArray);
        if (err != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(err);
        }

        return scoreArray[0];
    }

    static native int nInitialize(long[] pHandle);

    static native int nDispose(long[] pHandle);

    static native int nCopyTo(long source, long destination);

    static native int nGetId(long candidate, byte[] id, int[] idSizeArray);

    static native int nGetScore(long candidate, int[] scoreArray);
}
