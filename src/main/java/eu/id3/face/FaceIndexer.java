/*
 * Wraps a native template index that stores face templates under string ids and searches them. The
 * static factories build a ready index: create() sizes an empty indexer and sets its template
 * format, while fromFile() loads one from a file. Both factories start from the no-argument
 * constructor and close the indexer if the native step fails. Add, delete, get, resize, search and
 * toFile all forward the handle and turn non-success codes into FaceException.
 */
package eu.id3.face;

import java.io.Serializable;

public class FaceIndexer implements AutoCloseable, Serializable {
	
	private static final long serialVersionUID = 1L;

	static {
		 FaceNative.loadLibraries() ;
	}
	
	private transient long handle ;
	/**
	 * True only when this object obtained its own handle, which is what lets close() dispose it.
	 */
	private transient boolean disposable = true;

	public FaceIndexer() throws FaceException {
		long[] pHandle = {0} ;
		int err = nInitialize(pHandle) ;
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err) ;
		}
		this.handle = pHandle[0] ;
	}
	
	/**
	 * Borrows a handle without validation. close() will not dispose it, so its owner controls its
	 * lifetime.
	 */
	public FaceIndexer(long handle) throws FaceException {
		this.handle = handle ;
		
		this.disposable = false;
	}
	
	public void close() {
		if (this.disposable) {
			long[] pHandle = {0} ;
			pHandle[0] = this.handle ;
			nDispose(pHandle) ;
			// The field takes the value nDispose wrote back, and the dispose return code is not
			// checked.
			this.handle = pHandle[0] ;
		}
	}
	
	@Override
	protected void finalize() {
		this.close();
	}
	
	public long getHandle() {
		return this.handle;
	}
	
	public FaceTemplateFormat getFormat() throws FaceException {
		int[] formatArray = new int[1];
		int err = nGetFormat(this.handle, formatArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return FaceTemplateFormat.fromValue(formatArray[0]);
	}
	
	public int getMaximumTemplateCount() throws FaceException {
		int[] maximumTemplateCountArray = new int[1];
		int err = nGetMaximumTemplateCount(this.handle, maximumTemplateCountArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return maximumTemplateCountArray[0];
	}
	
	public int getTemplateCount() throws FaceException {
		int[] templateCountArray = new int[1];
		int err = nGetTemplateCount(this.handle, templateCountArray);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
		return templateCountArray[0];
	}
	
	/**
	 * Stores the template under id. Duplicate ids and capacity limits are left to the native side,
	 * which reports any problem through the returned code.
	 */
	public void addTemplate(FaceTemplate faceTemplate, String id) throws FaceException {
		int err = nAddTemplate(this.handle, faceTemplate.getHandle(), id);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}
	
	/**
	 * Two-step setup: first an empty native indexer is obtained, then it is sized and given a
	 * format. If the second step fails, the half-built indexer is closed.
	 */
	public static FaceIndexer create(int maximumTemplateCount, FaceTemplateFormat format) throws FaceException {
		FaceIndexer faceIndexer = new FaceIndexer();
		int err = nCreate(faceIndexer.getHandle(), maximumTemplateCount, format.getValue());
		if (err != FaceError.SUCCESS.getValue()) {
			faceIndexer.close();
			throw new FaceException(err);
		}
		return faceIndexer;
	}
	
	public void deleteTemplate(String id) throws FaceException {
		int err = nDeleteTemplate(this.handle, id);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}
	
	/**
	 * Uses the same two-step pattern as create: the indexer gets a native handle first, then
	 * nFromFile loads path into it. On failure the partly set-up indexer is closed, so its handle
	 * is not left allocated.
	 */
	public static FaceIndexer fromFile(String path) throws FaceException {
		FaceIndexer faceIndexer = new FaceIndexer();
		int err = nFromFile(faceIndexer.getHandle(), path);
		if (err != FaceError.SUCCESS.getValue()) {
			faceIndexer.close();
			throw new FaceException(err);
		}
		return faceIndexer;
	}
	
	/**
	 * Returns a new FaceTemplate that the caller owns and must close. If the lookup by id fails,
	 * the template allocated for the call is closed first.
	 */
	public FaceTemplate getTemplate(String id) throws FaceException {
		FaceTemplate faceTemplate = new FaceTemplate();
		int err = nGetTemplate(this.handle, id, faceTemplate.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			faceTemplate.close();
			throw new FaceException(err);
		}
		return faceTemplate;
	}
	
	/**
	 * Sends the new capacity to the native index. No Java-side check compares it with
	 * getTemplateCount().
	 */
	public void resize(int maximumCount) throws FaceException {
		int err = nResize(this.handle, maximumCount);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}
	
	/**
	 * Asks for at most maxCandidates entries in a freshly allocated list. The list is closed if
	 * the search fails; otherwise the caller owns it.
	 */
	public FaceCandidateList searchTemplate(FaceTemplate probe, int maxCandidates) throws FaceException {
		FaceCandidateList candidates = new FaceCandidateList();
		int err = nSearchTemplate(this.handle, probe.getHandle(), maxCandidates, candidates.getHandle());
		if (err != FaceError.SUCCESS.getValue()) {
			candidates.close();
			throw new FaceException(err);
		}
		return candidates;
	}
	
	/**
	 * Saves through nToFile, and any native failure becomes a FaceException carrying its code.
	 */
	public void toFile(String path) throws FaceException {
		int err = nToFile(this.handle, path);
		if (err != FaceError.SUCCESS.getValue()) {
			throw new FaceException(err);
		}
	}
	
	// ====== NATIVE METHODS ======

	static native int nInitialize(long[] indexer);

	static native int nDispose(long[] indexer);

	static native int nGetFormat(long indexer, int[] format);

	static native int nGetMaximumTemplateCount(long indexer, int[] maximumTemplateCount);

	static native int nGetTemplateCount(long indexer, int[] templateCount);

	static native int nAddTemplate(long indexer, long template, String id);

	static native int nCreate(long indexer, int maximumTemplateCount, int format);

	static native int nDeleteTemplate(long indexer, String id);

	static native int nFromFile(long indexer, String path);

	static native int nGetTemplate(long indexer, String id, long template);

	static native int nResize(long indexer, int maximumCount);

	static native int nSearchTemplate(long indexer, long probe, int maxCandidates, long candidates);

	static native int nToFile(long indexer, String path);
}
