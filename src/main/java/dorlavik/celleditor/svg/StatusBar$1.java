/*
 * Holds no code: the class it declares is empty.
 */
package dorlavik.celleditor.svg;

class StatusBar$1 {}
