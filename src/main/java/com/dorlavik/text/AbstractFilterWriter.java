package com.dorlavik.text;

import java.io.IOException;
import java.io.Writer;

/**
 * Provides default implementations for methods of <code>Writer</code>
 *
 *   @see      Writer
 */
public
abstract class AbstractFilterWriter extends Writer {
  /**
   * The sink for written data
   */
  protected Writer sink;

  /**
   * Creates a filter writer which passes written data to <tt>sink</tt>.
   *
   * @param  sink  The sink for written data
   */
  public AbstractFilterWriter(Writer sink) {
    assert sink != null;
    this.sink = sink;
  }

  /**
   * This method is invoked before the <tt>sink</tt> will be closed.
   */
  protected void InternalBeginClose() throws IOException { }

  /**
   * This method is invoked after the <tt>sink</tt> is closed.
   */
  protected void InternalEndClose() { }

  /**
   * This method is invoked before the <tt>sink</tt> will be flushed.
   */
  protected void InternalFlush() throws IOException { }

  /**
   * Writes a portion of a character array to the <tt>sink</tt>.<p>
   * Uses <code>sink.write(cbuf, off, len)</code>.
   */
  protected void InternalWrite(char[] cbuf, int off, int len)
    throws IOException {
    sink.write(cbuf, off, len);
  }

  /**
   * A null sink marks the writer as closed, so a second close() returns at once and neither hook
   * runs twice.
   */
  public void close() throws IOException {
    synchronized (lock) {
      if (sink == null)
        return;

      // The begin hook runs while the sink is still open, so it can still pass pending data to it.
      InternalBeginClose();
      sink.close();
      // The sink is cleared before the end hook runs, so the hook sees a closed writer and any
      // write or flush from it throws.
      sink = null;
      InternalEndClose();
    }
  }

  public void flush() throws IOException {
    synchronized (lock) {
      EnsureOpen();

      // Runs before sink.flush() so that anything the hook writes to the sink is flushed in the
      // same call.
      InternalFlush();
      sink.flush();
    }
  }

  public void write(char[] cbuf, int off, int len) throws IOException {
    synchronized (lock) {
      EnsureOpen();

      InternalWrite(cbuf, off, len);
    }
  }

  /**
   * Callers must hold lock. The null sink set by close() is the only closed state.
   */
  private void EnsureOpen() throws IOException {
    if (sink == null)
      throw new IOException("Sink closed");
  }

}
