#!/bin/sh
# Starts the program from the built class folders (build first: mvn -q package -DskipTests).
# install/ is the install root: install/lib holds the native stand-ins, templates/ etc. lie beside it.
HERE=$(cd "$(dirname "$0")" && pwd)
exec java --add-exports java.desktop/sun.awt.shell=ALL-UNNAMED \
  -Djavax.xml.transform.TransformerFactory=com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl \
  -cp "$HERE/target/classes:$HERE/target/lib/*" \
  -Djava.library.path="$HERE/install/lib" -Ds7.library.path="$HERE/install/lib" \
  dorlavik.Application "$@"
