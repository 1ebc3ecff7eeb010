/*
 * Filters a character stream so that leading <?xml ...> and <!DOCTYPE ...> declarations are
 * dropped. Writes go to the current macro state. The filtering state feeds each character to a
 * chain of micro states until it sees '<' followed by an ordinary character. It then installs a
 * pass-through state and hands that state the rest of the buffer. InternalBeginClose flushes a
 * half-matched name so that it still reaches the sink.
 */
package com.dorlavik.text.sgml.xml;

import com.dorlavik.text.AbstractFilterWriter;

import java.io.IOException;
import java.io.Writer;

// Drops <?xml ...> and <!DOCTYPE ...> declarations that precede the first element.
public final class DeclarationStrippingWriter extends AbstractFilterWriter {

/**
 * Pass-through state, installed once the first element starts; it writes straight to the sink and
 * has nothing pending to flush.
 */
private class SimpleMacroState {
  protected void Write(char[] cbuf, int off, int len) throws IOException {
    sink.write(cbuf, off, len);
  }
  protected void Flush(boolean close) throws IOException {
  }
}

private final class FilteringMacroState extends SimpleMacroState {
  
private abstract class MicroState {
  abstract protected MicroState Transition(char c) throws IOException;
  protected void Flush() throws IOException {
  }
}

private final MicroState INITIAL = new InitialMicroState();
private final MicroState AFTER_LT = new AfterLtMicroState();
private final MicroState AFTER_BANG = new AfterBangMicroState();
private final MicroState IGNORING = new IgnoringMicroState();

private MicroState microState = INITIAL;

private final class InitialMicroState extends MicroState {
  protected MicroState Transition(char c) throws IOException {
    if (c == '<') return AFTER_LT;
    sink.write((int)c);
    return INITIAL;
  }
}

private final class AfterLtMicroState extends MicroState {
  protected MicroState Transition(char c) throws IOException {
    switch (c) {
    case '!': return AFTER_BANG;
    // After "<?" the name is collected from scratch; -1 means that no first character is buffered
    // yet.
    case '?': return new MatchNameMicroState('?',-1,"xml");
    default:
      // Any other character starts the first element: "<" and that character are written here, and
      // the pass-through state takes over. For "<root/>", "<r" is written here and "oot/>" is
      // handed over by Write.
      sink.write('<');
      sink.write((int)c);
      macroState = new SimpleMacroState();
      return INITIAL;
    }
  }
}

private final class AfterBangMicroState extends MicroState {
  protected MicroState Transition(char c) throws IOException {
    if (c == '-') {
      // "<!-" opens a comment, which is written out rather than stripped.
      sink.write("<!-");
      return INITIAL;
    }
    // The character after "<!" is the first letter of the name, so it is buffered, for example 'D'
    // of DOCTYPE.
    return new MatchNameMicroState('!',(int)c,"DOCTYPE");
  }
}

private final class IgnoringMicroState extends MicroState {
  protected MicroState Transition(char c) throws IOException {
    return (c == '>') ? INITIAL : IGNORING;
  }
}

private final class MatchNameMicroState extends MicroState {
  private final char type;
  private final String name;
  private final StringBuffer sb = new StringBuffer();
  MatchNameMicroState(char type, int c, String name) {
    this.type = type;
    this.name = name;
    if (c != -1) sb.append((char)c);
  }
  protected MicroState Transition(char c) throws IOException {
    // Only a space ends the name. "<?xml version=..." matches and is dropped up to '>'; "<?foo
    // bar" is written back as "<?foo " and scanning resumes.
    if (c == ' ') {
      if (name.equals(sb.toString())) return IGNORING;
      Flush();
      sink.write(' ');
      return INITIAL;
    }
    sb.append(c);
    return this;
  }
  protected void Flush() throws IOException {
    sink.write('<');
    sink.write((int)type);
    sink.write(sb.toString());
  }
}

protected void Write(char[] cbuf, int off, int len) throws IOException {
  final int eoBuf = off + len;
  for (int n = off; n < eoBuf; ++n) {
    microState = microState.Transition(cbuf[n]);
    // Once a transition has installed the pass-through state, the unread tail from n+1 to the end
    // goes to it in one call.
    if (macroState != this) {
      macroState.Write(cbuf, n + 1, eoBuf - n - 1);
      return;
    }
  }
}

protected void Flush(boolean close) throws IOException {
  if (close) microState.Flush();
}

}

private SimpleMacroState macroState = new FilteringMacroState();

public DeclarationStrippingWriter(Writer wr) {
  super(wr);
}

protected void InternalBeginClose() throws IOException {
  macroState.Flush(true);
}

protected void InternalEndClose() {
  macroState = null;
}

protected void InternalFlush() throws IOException {
  macroState.Flush(false);
}

protected void InternalWrite(char[] cbuf, int off, int len) throws IOException {
  macroState.Write(cbuf, off, len);
}

}
