/*
 * Holds one request's parameters parsed from a data-file line, and ALWrapperThread reads them
 * through the getters to build its IOHolder and call calculate. The string setters turn a fully
 * qualified constant name into the static Operation, Strategy or IO object by reflection, and
 * parse the input value as a double. When the reflection fails, the setter prints to stderr and
 * leaves the field unchanged, so an instance built by the no-argument constructor keeps null
 * there. The typed setters and the full constructor assign values directly.
 */
package com.qualemex.gfi.analytics.client;

import com.qualemex.gfi.analytics.library.IO;
import com.qualemex.gfi.analytics.library.Operation;
import com.qualemex.gfi.analytics.library.Strategy;

import java.lang.reflect.Field;

/**
 * This class will be used to store input values when they are read in from a file.
 * These input values will then be used to create an IOHolder object before
 * submitting the request.  Arrays of this class are used to handle the inputs
 * for multiple threads.
 */
public class InputVariables
{
  private Operation m_operation;
  private Strategy m_strategy;
  private String m_id;
  private String m_idType;
  /**
   * Null until one of the value setters or the full constructor sets it.
   */
  private Double m_inputVal;
  /**
   * Kept as raw text and passed to calculate unchanged.
   */
  private String m_stlmDt;
  private IO m_ioType;

  public InputVariables( String p_id, String p_idType,
                         Operation p_operation, Strategy p_strategy, IO p_ioType,
                         Double p_inputVal, String p_stlmDt )
  {
    m_id = p_id;
    m_idType = p_idType;
    m_operation = p_operation;
    m_strategy = p_strategy;
    m_ioType = p_ioType;
    m_inputVal = p_inputVal;
    m_stlmDt = p_stlmDt;

  }

  /**
   * Used by readLines, which then fills the fields one token at a time through the string setters.
   */
  public InputVariables(){}

  public String getId()
  {
    return m_id;
  }

  public String getIdType()
  {
    return m_idType;
  }

  public Operation getOperation()
  {
    return m_operation;
  }

  public Strategy getStrategy()
  {
    return m_strategy;
  }

  public IO getIOType()
  {
    return m_ioType;
  }

  public Double getInputVal()
  {
    return m_inputVal;
  }

  public String getStlmDt()
  {
    return m_stlmDt;
  }

  public void setId( String p_id )
  {
    m_id = p_id;
  }

  public void setIdType( String p_idType )
  {
    m_idType = p_idType;
  }

  public void setOperation( String p_operation )
  {
    try
    {
      // The text is split at its last '.', with the part before it taken as a class name and the
      // part after it as a field name. A value with no '.' gives -1 here, and substring then
      // throws StringIndexOutOfBoundsException, which is not caught.
      int l_pos = p_operation.lastIndexOf( '.' );
      Class l_class = Class.forName( p_operation.substring( 0, l_pos ) );
      Field l_field = l_class.getDeclaredField( p_operation.substring( l_pos+1 ) );
      // get(null) reads the static field's value; a field holding something other than an
      // Operation raises a ClassCastException, which is not caught.
      m_operation = (Operation)l_field.get( null );
    }
    catch ( ClassNotFoundException cnfe )
    {
      // Each reflection failure is reported but not rethrown, so m_operation keeps its previous
      // value, which is null for a fresh instance.
      System.err.println( "ClassNotFoundException caught: " + cnfe.getMessage() );
      System.err.println( "Value passed in: " + p_operation );
    }
    catch ( NoSuchFieldException nsfe )
    {
      System.err.println( "NoSuchFieldException caught: " + nsfe.getMessage() );
      System.err.println( "Value passed in: " + p_operation );
    }
    catch ( IllegalAccessException iae )
    {
      System.err.println( "IllegalAccessException caught: " + iae.getMessage() );
      System.err.println( "Value passed in: " + p_operation );
    }
  }

  public void setOperation( Operation p_operation )
  {
    m_operation = p_operation;
  }

  public void setStrategy( String p_strategy )
  {
    try
    {
      // For example, com.qualemex.gfi.analytics.library.Strategy.PRICE splits into the class
      // com.qualemex.gfi.analytics.library.Strategy and the field PRICE.
      int l_pos = p_strategy.lastIndexOf( '.' );
      Class l_class = Class.forName( p_strategy.substring( 0, l_pos ) );
      Field l_field = l_class.getDeclaredField( p_strategy.substring( l_pos+1 ) );
      // The constant object itself is stored, which is what lets ALWrapperThread match it with ==.
      m_strategy = (Strategy)l_field.get( null );
    }
    catch ( ClassNotFoundException cnfe )
    {
      System.err.println( "ClassNotFoundException caught: " + cnfe.getMessage() );
      System.err.println( "Value passed in: " + p_strategy );
    }
    catch ( NoSuchFieldException nsfe )
    {
      System.err.println( "NoSuchFieldException caught: " + nsfe.getMessage() );
      System.err.println( "Value passed in: " + p_strategy );
    }
    catch ( IllegalAccessException iae )
    {
      System.err.println( "IllegalAccessException caught: " + iae.getMessage() );
      System.err.println( "Value passed in: " + p_strategy );
    }
  }

  public void setStrategy( Strategy p_strategy )
  {
    m_strategy = p_strategy;
  }

  public void setIOType( String p_ioType )
  {
    try
    {
      int l_pos = p_ioType.lastIndexOf( '.' );
      Class l_class = Class.forName( p_ioType.substring( 0, l_pos ) );
      Field l_field = l_class.getDeclaredField( p_ioType.substring( l_pos+1 ) );
      // Same lookup as setOperation; on any caught failure m_ioType stays as it was, null for a
      // fresh instance.
      m_ioType = (IO)l_field.get( null );
    }
    catch ( ClassNotFoundException cnfe )
    {
      System.err.println( "ClassNotFoundException caught: " + cnfe.getMessage() );
      System.err.println( "Value passed in: " + p_ioType );
    }
    catch ( NoSuchFieldException nsfe )
    {
      System.err.println( "NoSuchFieldException caught: " + nsfe.getMessage() );
      System.err.println( "Value passed in: " + p_ioType );
    }
    catch ( IllegalAccessException iae )
    {
      System.err.println( "IllegalAccessException caught: " + iae.getMessage() );
      System.err.println( "Value passed in: " + p_ioType );
    }
  }

  public void setIOType( IO p_ioType )
  {
    m_ioType = p_ioType;
  }

  public void setInputVal( String p_inputVal )
  {
    try
    {
      // Accepts any text the Double constructor parses, such as 7.5 or 1e2.
      m_inputVal = new Double( p_inputVal );
    }
    catch ( NumberFormatException nfe )
    {
      //it was not a double - fall back to 100
      System.err.println( "Caught NumberFormatException: " + nfe.getMessage() );
      System.err.println( "Value passed in: " + p_inputVal );
      m_inputVal = new Double( 100.0d );
    }
  }

  /**
   * The typed value setters are named setInputValue, while the text form is setInputVal.
   */
  public void setInputValue( Double p_inputVal )
  {
    m_inputVal = p_inputVal;
  }

  public void setInputValue( double p_inputVal )
  {
    m_inputVal = new Double( p_inputVal );
  }

  public void setStlmDt( String p_stlmDt )
  {
    m_stlmDt = p_stlmDt;
  }
}
