package eu.id3.face;

import java.io.Serializable;

/**
 * Class comparing face templates.
 */
public class FaceMatcher
    implements AutoCloseable, Serializable {
    private static final long serialVersionUID = 1L;

    static {
        FaceNative.loadLibraries();
    }

    static native int nInitialize(long[] handleArray);

    static native int nDispose(long[] handleArray);

    static native int nCompareTemplateLists(long handle, long referenceListHandle, long probeListHandle, int poolingMethod, int[] scoreArray);

    static native int nCompareTemplates(long handle, long referenceHandle, long probeHandle, int[] scoreArray);

    static native int nSearchTemplate(long handle, long referenceDictHandle, long probeHandle, int maxCandidates, long candidateListHandle);

    /**
     * Handle of the native object.
     */
    private transient long handle;

    /**
     * Set to true only by the no-arg constructor. close() releases the native object only when it
     * is true, so a wrapped handle is never released here.
     */
    private transient boolean disposable;

    /**
     * Creates a new native face matcher object.
     */
    public FaceMatcher()
        throws FaceException {

        this.disposable = true;

        long[] pHandle = new long[1];
        pHandle[0] = 0;

        int err = nInitialize(pHandle);

        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);

        this.handle = pHandle[0];
    }

    /**
     * Wraps an existing native handle without taking ownership, so close() and finalize() leave it
     * untouched.
     */
    public FaceMatcher(long handle)
        throws FaceException {

        this.disposable = false;
        this.handle = handle;
    }

    @Override
    public void close() {
        if ( this.disposable ) {
            long[] pHandle = new long[1];
            pHandle[0] = handle;
            // The handle is passed in an array so native code can write it back. Storing the
            // result means a second close(), such as the one in finalize() after an explicit
            // close, passes the updated value.
            nDispose(pHandle);
            handle = pHandle[0];
        }
    }

    @Override
    protected void finalize() {
        // Runs even after an explicit close(). It then disposes using whatever handle the first
        // nDispose left behind.
        close();
    }

    /**
     * Gets the native handle of this face matcher.
     *
     * @return the native handle of this face matcher
     */
    public long getHandle() {
        return this.handle;
    }

    /**
     * Compares two lists of faces templates.
     *
     * @param referenceList Reference list.
     * @param probeList Probe list.
     * @param poolingMethod Method used for pooling scores of list members.
     * @return the computed similarity score for template list matching.
     */
    public int compareTemplateLists(FaceTemplateList referenceList, FaceTemplateList probeList, PoolingMethod poolingMethod)
        throws FaceException {

        int[] scoreArray = new int[1];

        // A null list or pooling method throws NullPointerException before the native call. The
        // score is read only on SUCCESS.
        int err = nCompareTemplateLists(handle, referenceList.getHandle(), probeList.getHandle(), poolingMethod.getValue(), scoreArray);

        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);

        return scoreArray[0];
    }

    public int compareTemplates(FaceTemplate reference, FaceTemplate probe)
        throws FaceException {

        int[] scoreArray = new int[1];

        int err = nCompareTemplates(handle, reference.getHandle(), probe.getHandle(), scoreArray);

        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);

        return scoreArray[0];
    }

    public void searchTemplate(FaceTemplateDict referenceDict, FaceTemplate probe, int maxCandidates, FaceCandidateList candidateList)
        throws FaceException {

        // Results are written into candidateList's native object, and maxCandidates is forwarded
        // without any check in Java.
        int err = nSearchTemplate(handle, referenceDict.getHandle(), probe.getHandle(), maxCandidates, candidateList.getHandle());

        if ( err != FaceError.SUCCESS.getValue() )
            throw new FaceException(err);
    }

}
