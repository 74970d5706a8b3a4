/*
 * Reads a pipe-delimited data file into a list of InputVariables, then starts a chosen number of
 * threads that each run the whole list through the analytics wrapper. main parses the file name
 * and the optional thread count, and the constructor opens the file. readLines must run before
 * createAndStartThreads so every thread is built over the full list. Each thread takes its own
 * array snapshot of that list when it is constructed.
 */
package com.qualemex.gfi.analytics.client;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class will parse a data file and create a set of input variables
 * and then launch multiple threads that will send this same set of
 * input variables.
 */
public class ALWrapperPerformanceTest
{
  /**
   * Opened by the constructor and read once, line by line, by readLines.
   */
  private LineNumberReader m_lnr = null;
  /**
   * Static so main can set it before any instance exists; it stays at one thread unless a count is
   * given.
   */
  private static int m_threadCount = 1;

  private ArrayList m_inputs = new ArrayList();

  public ALWrapperPerformanceTest( String p_dataFile )
  {
    try
    {
      FileReader l_fr = new FileReader( p_dataFile );
      m_lnr = new LineNumberReader( l_fr );
    }
    catch ( FileNotFoundException fnfe )
    {
      System.err.println( "FileNotFoundException caught: " + fnfe.getMessage() );
      System.err.println( "File name passed in: " + p_dataFile );
      System.exit( -1 );
    }
  }

  public static void main( String[] argv )
  {
    // usage exits the process, so argv[0] below is only read when at least one argument exists.
    if ( argv.length < 1 )
    {
      usage();
    }
    String l_dataFile = argv[0];

    try
    {
      //if we have a second value attempt to get the thread count
      if ( 2 == argv.length )
      {
        // The count is parsed only when there are exactly two arguments; with three or more it
        // stays at one.
        m_threadCount = Integer.parseInt( argv[1] );
      }
    }
    catch ( NumberFormatException nfe )
    {
      System.err.println( "The second input value must be a number." );
      System.err.println( "Caught NumberFormatException: " + nfe.getMessage() );
      System.exit( -1 );
    }

    ALWrapperPerformanceTest l_tester = new ALWrapperPerformanceTest( l_dataFile );
    l_tester.readLines();
    l_tester.createAndStartThreads();
  }

  public static void usage()
  {
    System.err.println( "usage:\n\tALWrapperPerformanceTest <data file> <number of threads>" );
    System.err.println( "File Format: id|idtype|operation|strategy|io type|input value|stlmdt" );
    System.exit( -1 );
  }

  public void createAndStartThreads()
  {
    // All threads are built before any starts, so a thread constructor that exits the process does
    // so before any request is sent. The method returns without joining, and the started threads
    // keep running after main returns.
    Thread[] l_threadList = new Thread[m_threadCount];

    for ( int i = 0; i < m_threadCount; i++ )
    {
      ALWrapperThread l_althread = new ALWrapperThread( m_inputs );
      // Threads are named by their index, which run prints on each timing line.
      l_threadList[i] = new Thread( l_althread, Integer.toString( i ) );
    }

    for ( int i = 0; i < l_threadList.length; i++ )
    {
      l_threadList[i].start();
    }
  }

  public void readLines()
  {
    try
    {
      // Each line read yields one InputVariables entry, even a blank line, which produces an entry
      // with every field unset.
      while ( m_lnr.ready() )
      {
        String l_line = m_lnr.readLine();
        // StringTokenizer skips empty tokens, so each field must be non-empty to keep its
        // position; tokens past the seventh are ignored.
        StringTokenizer l_token = new StringTokenizer( l_line, "|" );
        int i = 0;
        InputVariables l_variables = new InputVariables();
        while ( l_token.hasMoreTokens() )
        {
          String l_string = l_token.nextToken();
          if ( 0 == i )
          {
            l_variables.setId( l_string );
          }
          else if ( 1 == i )
          {
            l_variables.setIdType( l_string );
          }
          else if ( 2 == i )
          {
            l_variables.setOperation( l_string );
          }
          else if ( 3 == i )
          {
            l_variables.setStrategy( l_string );
          }
          else if ( 4 == i )
          {
            l_variables.setIOType( l_string );
          }
          else if ( 5 == i )
          {
            l_variables.setInputVal( l_string );
          }
          else if ( 6 == i )
          {
            l_variables.setStlmDt( l_string );
          }

          i++;
        }
        // Added even when a setter failed and left its field null.
        m_inputs.add( l_variables );
      }
    }
    catch ( IOException ioe )
    {
      System.err.println( "IOException caught: " + ioe.getMessage() );
      System.exit( -1 );
    }
  }
}
