/*
 * Runs a template pass over SAX events. One language is registered for the minigun namespace and
 * one for each document URI, and all of them write through a shared Scoping writer. Minigun
 * elements map to state objects: a state's constructor opens work, such as entering a scope,
 * beginning an object or turning off document output, and its Execute closes it. Document-language
 * elements are copied to the output with escaped text. Invoke runs a nested Minigun that shares
 * the same Scoping, so declarations and output carry across the recursion.
 */
package com.dorlavik.text.sgml.xml.minigun;

import com.dorlavik.text.Strings;
import com.dorlavik.text.sgml.xml.XmlUtility;
import com.dorlavik.text.sgml.xml.minigun.bases.AbstractProcessor;
import com.dorlavik.text.sgml.xml.minigun.bases.DefaultLanguage;
import com.dorlavik.text.sgml.xml.minigun.bases.DefaultState;
import com.dorlavik.text.sgml.xml.minigun.objects.IObject;
import com.dorlavik.text.sgml.xml.minigun.objects.InjectorObject;
import com.dorlavik.text.sgml.xml.minigun.objects.NodeOffsetObject;
import com.dorlavik.text.sgml.xml.minigun.objects.Scoping;
import com.dorlavik.text.sgml.xml.minigun.objects.StreamObject;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

public final class Minigun extends AbstractProcessor
{
	/**
	 * Shared with every nested Minigun created by Recurse, so the writer and declared objects are
	 * common to the whole run.
	 */
	private Scoping           scopes;
	private ILanguage         minigunLanguage;
	private DocumentLanguages documentLanguages;

	/**
	 * Static, so the count is shared by all instances; starting at -1 makes the first Gensym call
	 * produce suffix 0.
	 */
	private static long gensymCount = -1;

	/**
	 * Passed to XmlUtility.ThrowableToString so that errors reach the output as an XML comment
	 * instead of aborting the run.
	 */
	private static final String FORMAT_COMMENT = "<!-- {0} -->";

	/**
	 * The first URI in documentUris becomes the primary document language, and the run starts with
	 * a fresh Scoping.
	 */
	public Minigun(IEnvironment env, List documentUris)
			throws IOException, IFlavor.Exception
	{
		super(env);

		Initialize(documentUris, new Scoping());
	}

	/**
	 * Used only by Recurse: it reuses the flavor, reads the given source text, shares the caller's
	 * Scoping and treats the single URI k as the primary document language.
	 */
	private Minigun(IEnvironment env, IFlavor flavor,
					Reader sourceText, Scoping s, String k)
	{
		super(env, flavor, sourceText);

		Initialize(Arrays.asList(new String[] { k }), s);
	}

	/**
	 * Requires a non-empty URI list and a non-null Scoping; document languages are created before
	 * the minigun language is registered.
	 */
	private void Initialize(List u, Scoping s)
	{
		assert u != null && u.size() != 0 && s != null;

		documentLanguages = new DocumentLanguages(u);

		engine.AddLanguage("www.dorlavik.com/xml/minigun",
						   minigunLanguage = new MinigunLanguage());

		scopes = s;
	}

	/**
	 * Runs the nested processor to completion before returning; any failure is wrapped so it can
	 * travel through the SAX callback chain.
	 */
	private void Recurse(String sourceUri, Reader sourceText) throws SAXException
	{
		try
		{
			new Minigun(env, flavor, sourceText, scopes, sourceUri).Run();
		}
		catch (Exception ex)
		{
			throw new SAXException(ex);
		}
	}

	/**
	 * Picks exactly one handler by precedence: valueref, then valueof, then value. For example, an
	 * element carrying both valueref and value only reaches HandleValueRef. With hasName the name
	 * attribute is mandatory; otherwise handlers receive null. If all three value attributes are
	 * absent, the strict lookup of value fails and a combined message is raised instead. A
	 * NullPointerException thrown by a handler is raised with its message, and an IOException is
	 * wrapped in a SAXException.
	 */
	private void
	FetchValueAttribute(boolean hasName, IValueAttribute implementation)
	throws SAXException
	{
		String name  = (hasName ? engine.GetAttributeStrict("name") : null);
		String value = engine.GetAttribute("valueref");

		try
		{
			if (value != null)
				implementation.HandleValueRef(name, value);
			else
			if ((value = engine.GetAttribute("valueof")) != null)
				implementation.HandleValueOf(name, value);
			else
			try
			{
				implementation.HandleValue(name, engine.GetAttributeStrict("value"));
			}
			catch (SaxEngine.ContextException cx)
			{
				engine.Raise("Neither 'value' nor 'valueref' nor 'valueof' attribute is present", null);
			}
		}
		catch (NullPointerException npx)
		{
			engine.Raise(npx.getLocalizedMessage(), null);
		}
		catch (IOException iox)
		{
			throw new SAXException(iox);
		}
	}

	/**
	 * Builds an instance of the class named by the current element's type attribute from the
	 * string v; any failure becomes a SAXException.
	 */
	private final Object MakeObject(String v) throws SAXException
	{
		try
		{
			return Strings.CreateInstance(engine.GetAttribute("type"), v);
		}
		catch (Exception x)
		{
			throw new SAXException(x);
		}
	}
	
	/**
	 * Appends a colon and the next counter value, so Gensym("x") on a fresh counter gives "x:0"
	 * and then "x:1".
	 */
	private final String Gensym(String s)
	{
		return new StringBuffer().append(s).append(":").append(++gensymCount).toString();
	}

	private final class NodeOffsetState extends ObjectState
	{
		NodeOffsetState() throws SAXException
		{
			// The value attribute is mandatory here; a missing one surfaces as a ContextException
			// in StartElement.
			super(new NodeOffsetObject(env, engine.GetAttributeStrict("value")));
		}
	}

	private final class LetState extends DefaultState
	{
		LetState() throws SAXException
		{
			FetchValueAttribute(true, new IValueAttribute()
			{
				public void HandleValue(String n, String v) throws SAXException
				{
					env.DeclareObject(n, MakeObject(v));
				}

				public void HandleValueOf(String n, String v) throws SAXException
				{
					// With a type attribute, the valueof result is first rendered to a string and
					// then converted to that type; without one, the scope's object is declared as
					// is.
					env.DeclareObject
					(
						n, engine.GetAttribute("type") != null
						 ? MakeObject(scopes.MakeString(v))
						 : scopes.MakeObject(v)
					);
				}

				public void HandleValueRef(String n, String v)
				{
					env.DeclareObject(n, env.GetObject(v));
				}
			});
		}
	}

	/**
	 * Shared behaviour of case and default. A taken label clears the selector's pending default
	 * and turns document output back on for its body. A label that is not taken turns the minigun
	 * language off, so minigun elements inside it are not processed, while document output stays
	 * off from the selector. Execute undoes whichever of the two happened.
	 */
	private abstract class SelectorLabelState implements ISaxEngine.IState
	{
		protected final void EnterLabel(SelectorState selector, boolean takenCondition)
		{
			assert selector != null;

			if (takenCondition)
			{
				selector.ClearDefaultPending();
				documentLanguages.SetEnabled(true);
			}
			else
			{
				minigunLanguage.SetEnabled(false);
			}
		}

		public void Execute()
		{
			// The minigun language being off means this label was not taken, so only that is
			// restored; otherwise document output is switched off again for the next sibling
			// label.
			if (!minigunLanguage.IsEnabled())
				minigunLanguage.SetEnabled(true);
			else
			if (documentLanguages.IsEnabled())
				documentLanguages.SetEnabled(false);
		}
	}

	/**
	 * Holds the value that the case elements compare against; isDefaultPending stays true until
	 * some case matches, which decides whether default runs.
	 */
	private final class SelectorState implements ISaxEngine.IState
	{
		private Object value;
		private boolean isDefaultPending = true;

		SelectorState() throws SAXException
		{
			FetchValueAttribute(false, new IValueAttribute()
			{
				public void HandleValue(String n, String v) throws SAXException
				{
					value = MakeObject(v);
				}

				public void HandleValueOf(String n, String v) throws SAXException
				{
					value = scopes.MakeObject(v);
				}
			
				public void HandleValueRef(String n, String v)
				{
					value = env.GetObject(v);

					// A fresh Object equals only itself, so no case can match it; TestEquality also
					// checks for this exact class to keep "*" from matching.
					if (value == null)
						value = new Object();
				}
			});

			// Turned off only once the state exists, so a missing value leaves document output on.
			documentLanguages.SetEnabled(false);
		}

		Object GetValue() { return value; }
		
		boolean IsDefaultPending() { return isDefaultPending; }

		void ClearDefaultPending() { isDefaultPending = false; }

		/**
		 * Turns document output back on, which the constructor turned off for the selector's
		 * direct content.
		 */
		public void Execute()
		{
			documentLanguages.SetEnabled(true);
		}
	}

	/**
	 * Declares one argument for the enclosing invoke in the scope that InvokeState entered. A
	 * value or valueref is written into a new stream object. A non-empty valueof declares the
	 * found object directly. An empty valueof opens a stream that captures the element's body
	 * until Execute closes it.
	 */
	private final class InvokeArgState implements ISaxEngine.IState
	{
		private IObject object = null;

		InvokeArgState() throws SAXException
		{
			FetchValueAttribute(true, new IValueAttribute()
			{
				public void HandleValue(String n, String v) throws IOException
				{
					Declare(n, v);
				}

				public void HandleValueOf(String n, String v)
				throws IOException, SAXException
				{
					if (v.length() > 0)
						scopes.Declare(n, scopes.FindObjectSafe(v));
					else
					{
						object = new StreamObject();
						object.BeginCreate(scopes, n);
					}
				}

				public void HandleValueRef(String n, String v) throws IOException
				{
					Object a = env.GetObject(v);

					// A missing environment object declares an empty string rather than failing.
					Declare(n, a != null ? a.toString() : "");
				}
			});
		}

		public void Execute()
		{
			if (object != null) object.EndCreate(scopes);
		}

		/**
		 * The write goes to scopes.GetWriter() right after BeginCreate, so the value lands in the
		 * new object; finally pairs EndCreate with BeginCreate even if the write throws.
		 */
		private void Declare(String name, String value) throws IOException
		{
			assert name != null && value != null;

			IObject o = new StreamObject();

			try
			{
				o.BeginCreate(scopes, name);

				scopes.GetWriter().write(value);
			}
			finally
			{
				o.EndCreate(scopes);
			}
		}
	}

	/**
	 * Loads the source text for a nested run. The value form is unsupported and throws. A valueof
	 * starting with "mg:" uses the rest as a scope name, so "mg:page" reads MakeString("page");
	 * any other valueof goes through PrepareForRecursion. A valueref uses the environment object's
	 * string form. The scope is entered after the source is resolved, so arg children declare into
	 * it.
	 */
	private final class InvokeState implements ISaxEngine.IState
	{
		private String name;
		private Reader reader;

		InvokeState() throws SAXException
		{
			FetchValueAttribute(true, new IValueAttribute()
			{
				public void HandleValue(String n, String v)
				{
					throw new UnsupportedOperationException();
				}

				public void HandleValueOf(String n, String v) throws SAXException
				{
					name = n;

					try
					{
						reader = v.startsWith("mg:")
							   ? new StringReader(scopes.MakeString(v.substring(3)))
							   : PrepareForRecursion(v);
					}
					catch (IOException iox)
					{
						throw new SAXException(iox);
					}
				}
			
				public void HandleValueRef(String n, String v)
				{
					name   = n;
					reader = new StringReader(env.GetObject(v).toString());
				}
			});

			scopes.Enter();
		}

		public void Execute() throws SAXException
		{
			// Recursion happens only when the element ends, after all arg children have declared
			// their values; the pops and the Leave then match the constructor's setup.
			Recurse(name, reader);

			env.PopExternalPath();

			scopes.Leave();
		}
	}

	/**
	 * Brackets the element's content in its own scope, entered at construction and left in
	 * Execute.
	 */
	private final class ScopeState implements ISaxEngine.IState
	{
		ScopeState()
		{
			scopes.Enter();
		}

		public void Execute()
		{
			scopes.Leave();
		}
	}

	/**
	 * Document output is off while attribute children collect key/value pairs into the injector.
	 * Execute turns it back on before the object is finished.
	 */
	private final class InjectorState extends ObjectState
	{
		InjectorState() throws SAXException
		{
			super(new InjectorObject());

			documentLanguages.SetEnabled(false);
		}

		final void AddPair(String k, String v)
		{
			((InjectorObject) object).AddPair(k, v);
		}

		public void Execute()
		{
			documentLanguages.SetEnabled(true);

			super.Execute();
		}
	}

	/**
	 * The value and valueref forms are written unescaped. A valueref naming no environment object
	 * produces a missing-object comment instead of an error.
	 */
	private final class InsertState extends DefaultState
	{
		InsertState() throws SAXException
		{
			FetchValueAttribute(false, new IValueAttribute()
			{
				public void HandleValue(String n, String v) throws IOException
				{
					scopes.GetWriter().write(v);
				}
				
				public void HandleValueOf(String n, String v) throws IOException
				{
					scopes.Output(v);
				}
			
				public void HandleValueRef(String n, String v) throws IOException
				{
					Object a = env.GetObject(v);

					if (a != null)
						scopes.GetWriter().write(a.toString());
					else
						scopes.CommentMissingObject("Environment", v);
				}
			});
		}
	}

	private final class StreamState extends ObjectState
	{
		/**
		 * The object is begun before the scope is entered, and Execute leaves the scope before
		 * ending the object, keeping the two nested in reverse order.
		 */
		StreamState() throws SAXException { super(new StreamObject()); scopes.Enter(); }

		public void Execute()
		{
			scopes.Leave();
			
			super.Execute();
		}
	}

	/**
	 * Base for states backed by an IObject. It requires a name attribute, begins the object at
	 * construction and ends it in Execute.
	 */
	private class ObjectState implements ISaxEngine.IState
	{
		protected IObject object;

		protected ObjectState(IObject o) throws SAXException
		{
			object = o;

			object.BeginCreate(scopes, engine.GetAttributeStrict("name"));
		}

		public void Execute()
		{
			object.EndCreate(scopes);
		}
	}

	private final class FunctionState implements ISaxEngine.IState
	{
		private final IFunction func;

		FunctionState() throws SAXException
		{
			try
			{
				// Only exceptions of the environment's declared exception class are wrapped into
				// SAXException; any other RuntimeException propagates unchanged.
				flavor.ModifyFunction(func = env.CreateFunction(engine.GetAttributeStrict("name")));
			}
			catch (RuntimeException x)
			{
				if (!env.GetExceptionClass().isInstance(x))
					throw x;

				throw new SAXException(x);
			}

			// Turned off only once the state exists, so a missing name leaves document output on.
			documentLanguages.SetEnabled(false);
		}

		/**
		 * Writes the function's result to the current writer. A failure of the environment's
		 * exception class is written as an XML comment instead. A null result writes nothing.
		 * Document output is turned back on in finally, so it comes back even when the write or
		 * the function fails.
		 */
		public void Execute() throws SAXException
		{
			String s = "";

			try
			{
				s = func.Execute();
			}
			catch (RuntimeException x)
			{
				if (!env.GetExceptionClass().isInstance(x))
					throw x;

				s = XmlUtility.ThrowableToString(x, true, FORMAT_COMMENT);
			}
			finally
			{
				try
				{
					if (s != null)
						scopes.GetWriter().write(s);
				}
				catch (IOException iox)
				{
					throw new SAXException(iox);
				}
				
				documentLanguages.SetEnabled(true);
			}
		}

		final IFunction GetFunction() { return func; }
	}

	private interface IValueAttribute
	{
		public void HandleValue   (String n, String v) throws IOException, SAXException;
		public void HandleValueOf (String n, String v) throws IOException, SAXException;
		public void HandleValueRef(String n, String v) throws IOException, SAXException;
	}

	private final class MinigunLanguage extends DefaultLanguage
	{
		/**
		 * Adds a pair to the enclosing injector; a valueref naming no environment object adds
		 * nothing.
		 */
		private final class InjectorAttributeState extends DefaultState
		{
			InjectorAttributeState() throws SAXException
			{
				final InjectorState state = (InjectorState) facet.GetState();

				FetchValueAttribute(true, new IValueAttribute()
				{
					public void HandleValue(String n, String v)
					{
						state.AddPair(n, v);
					}

					public void HandleValueOf(String n, String v)
					{
						state.AddPair(n, scopes.MakeString(v));
					}
				
					public void HandleValueRef(String n, String v)
					{
						Object a = env.GetObject(v);

						if (a != null)
							state.AddPair(n, a.toString());
					}
				});
			}
		}

		/**
		 * Sets one argument of the enclosing function. A valueref is handed over as an indirect
		 * argument and leaves argName null, so Execute does nothing. An empty valueof opens a
		 * stream under a generated name such as ":function-arg-stream:0" to capture the body, and
		 * that name is later read back as the argument.
		 */
		private final class FunctionArgState implements ISaxEngine.IState
		{
			private IObject stream = null;
			private Object arg = null;

			private String argName    = null;
			private String streamName = null;

			private IFunction func;

			FunctionArgState() throws SAXException
			{
				func = ((FunctionState) facet.GetState()).GetFunction();
	
				FetchValueAttribute(true, new IValueAttribute()
				{
					public void HandleValue(String n, String v) throws SAXException
					{
						argName = n;
						arg     = MakeObject(v);
					}
	
					public void HandleValueOf(String n, String v) throws SAXException
					{
						argName = n;

						if (v.length() > 0)
							arg = scopes.MakeObject(v);
						else
						{
							stream = new StreamObject();
							stream.BeginCreate(scopes, streamName = Gensym(":function-arg-stream"));
						}
					}
				
					public void HandleValueRef(String n, String v)
					{
						func.SetArgIndirect(n, v);
					}
				});
			}

			public void Execute()
			{
				if (argName == null)
					return;

				// Close the stream before its contents are read back as the argument.
				if (stream != null)
					stream.EndCreate(scopes);

				func.SetArgDirect
				(
					argName, arg != null ? arg : scopes.MakeString(streamName)
				);
			}
		}

		private final class SelectorCaseState extends SelectorLabelState
		{
			SelectorCaseState() throws SAXException
			{
				FetchValueAttribute(false, new IValueAttribute()
				{
					public void HandleValue(String n, String v) throws SAXException
					{
						TestEquality(MakeObject(v));
					}

					public void HandleValueOf(String n, String v) throws SAXException
					{
						TestEquality(scopes.MakeObject(v));
					}
				
					public void HandleValueRef(String n, String v)
					{
						TestEquality(env.GetObject(v));
					}
				});
			}

			/**
			 * A case matches when it equals the selector value, or when it is "*" and the value is
			 * not the bare Object placeholder. For example, a value of Integer 3 matches both "3"
			 * typed as Integer and "*".
			 */
			void TestEquality(Object c)
			{
				SelectorState s = (SelectorState) facet.GetState();

				Object v = s.GetValue();

				EnterLabel(s, v.equals(c) || v.getClass() != Object.class && "*".equals(c.toString()));
			}
		}

		private final class SelectorDefaultState extends SelectorLabelState
		{
			SelectorDefaultState()
			{
				SelectorState s = (SelectorState) facet.GetState();

				// Default is taken only when no earlier case matched.
				EnterLabel(s, s.IsDefaultPending());
			}
		}

		/**
		 * The names arg, attribute, case and default are recognized only when the current state is
		 * of the matching class, and unknown names return null. A ContextException, such as a
		 * missing mandatory attribute, is written into the output as a comment tagged with the
		 * element name instead of stopping the run.
		 */
		public ISaxEngine.IState StartElement(String name) throws SAXException
		{
			try
			{
				     if (name.equals("function"))    return new FunctionState();
				else
				if (At(FunctionState.class) &&
					name.equals("arg"))         return new FunctionArgState();
				else
				if (name.equals("stream"))      return new StreamState();
				else	
				if (name.equals("insert"))      return new InsertState();
				else
				if (name.equals("invoke"))      return new InvokeState();
				else	
				if (At(InvokeState.class) &&
					name.equals("arg"))         return new InvokeArgState();
				else	
				if (name.equals("injector"))    return new InjectorState();
				else
				if (At(InjectorState.class) &&
					name.equals("attribute"))	return new InjectorAttributeState();
				else
				if (name.equals("scope"))       return new ScopeState();
				else	
				if (name.equals("selector"))    return new SelectorState();
				else
				if (At(SelectorState.class) &&
					name.equals("case"))        return new SelectorCaseState();
				else
				if (At(SelectorState.class) &&
					name.equals("default"))     return new SelectorDefaultState();
				else
				if (name.equals("let"))         return new LetState();
				else
				if (name.equals("node-offset")) return new NodeOffsetState();

				return null;
			}
			catch (SaxEngine.ContextException cex)
			{
				cex.setTagName(name);

				try
				{
					scopes.GetWriter().write(XmlUtility.ThrowableToString(cex, false, FORMAT_COMMENT));
				}
				catch (IOException iox)
				{
					throw new SAXException(iox);
				}
			}

			return null;
		}

		/**
		 * Text inside minigun elements is written raw, unlike DocumentLanguage, which escapes it.
		 */
		public void Text(String chunk) throws SAXException
		{
			try
			{
				scopes.GetWriter().write(chunk);
			}
			catch (IOException iox)
			{
				throw new SAXException(iox);
			}
		}
	}

	private class DocumentLanguage extends DefaultLanguage
	{
		/**
		 * Each element gets its own scope. Any object found under the element's qualified name
		 * writes to the start tag before the closing '>', which lets such an object add
		 * attributes.
		 */
		public ISaxEngine.IState StartElement(String name) throws SAXException
		{
			scopes.Enter();

			Writer w = scopes.GetWriter();

			String qName = Qualify(name);

			try
			{
				w.write("<");
				w.write(qName);
	
				XmlUtility.WriteAttributes(w, engine.GetAttributes());
	
				scopes.FindObjectSafe(qName).Output(w);
	
				w.write(">");
			}
			catch (IOException iox)
			{
				throw new SAXException(iox);
			}
			
			return null;
		}

		public void EndElement(String name) throws SAXException
		{
			// The scope is left before the writer is fetched, so the end tag goes to the same
			// writer the matching start tag used.
			scopes.Leave();

			Writer w = scopes.GetWriter();

			try
			{
				w.write("</");
				w.write(Qualify(name));
				w.write(">");
			}
			catch (IOException iox)
			{
				throw new SAXException(iox);
			}
		}

		public void Text(String chunk) throws SAXException
		{
			try
			{
				// Character data is escaped on the way out, so text from the source stays text in
				// the output.
				XmlUtility.EscapeChars(chunk, scopes.GetWriter());
			}
			catch (IOException iox)
			{
				throw new SAXException(iox);
			}
		}
	}

	/**
	 * Only a top-level run begins and ends flavor execution and installs its writer into the
	 * shared Scoping; nested runs just set their own writer.
	 */
	private final class PrimaryDocumentLanguage extends DocumentLanguage
	{
		public void StartDocument() throws SAXException
		{
			if (IsTopLevel()) flavor.BeginExecution();
			
			try
			{
				SetWriter(flavor.GetWriter());
			}
			catch (IOException iox)
			{
				throw new SAXException(iox);
			}

			if (IsTopLevel()) scopes.SetWriter (GetWriter());
		}

		public void EndDocument()
		{
			if (IsTopLevel()) flavor.EndExecution();
		}
	}

	/**
	 * Keeps every document language in one list so that enabling and disabling apply to all of
	 * them together.
	 */
	private final class DocumentLanguages
	{
		private final List languages = new ArrayList();

		DocumentLanguages(List u)
		{
			assert u != null && u.size() > 0;

			CreateLanguage((String) u.get(0), true);

			// With a single URI this sublist is empty and only the primary language exists.
			Iterator i = u.subList(1, u.size()).iterator();

			while (i.hasNext()) CreateLanguage((String) i.next(), false);
		}

		void SetEnabled(boolean enabled)
		{
			Iterator i = languages.iterator();

			while (i.hasNext()) ((ILanguage) i.next()).SetEnabled(enabled);
		}

		boolean IsEnabled()
		{
			// Checking the first language is enough because SetEnabled always switches every
			// language in the list together.
			return ((ILanguage) languages.get(0)).IsEnabled();
		}

		private void CreateLanguage(String uri, boolean isPrimary)
		{
			ILanguage l = isPrimary ? (ILanguage) new PrimaryDocumentLanguage()
			                        : (ILanguage) new DocumentLanguage();

			languages.add(l);

			engine.AddLanguage(uri, l);
		}
	}
}
