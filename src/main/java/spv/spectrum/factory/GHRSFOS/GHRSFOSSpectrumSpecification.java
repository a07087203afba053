package spv.spectrum.factory.GHRSFOS;

import java.net.URL;
import java.util.StringTokenizer;

import spv.spectrum.SpectrumSpecification;
import spv.util.ErrorDialog;

/**
 * Describes a GHRS/FOS spectrum associated to one group of a single extension's data file
 * assumes a single extension, direct extract array
 *
 */
public class GHRSFOSSpectrumSpecification extends SpectrumSpecification
{

  /**
   * These are zero-based group indices, defaulting to the first group.
   */
  private int[] groups={0};//The groups selected from the file

  /**
   * Parses the one-based groups of a URL of the form "...[2,3]" into {1,2}. A non-numeric entry
   * shows a dialog and may leave groups partly filled.
   */
  public GHRSFOSSpectrumSpecification(URL url) {
      try { 
	  this.url = GetCleanURL(url);
	  this.filename=GetCleanString(url.getFile());
	  this.ss=url.toString();
	  //has form url[n,...] where url is in std format and n are group numbers
	  int index = ss.indexOf("[");
	  //get string inside brackets
	  String temp=ss.substring(index+1,ss.length()-1);
	  //parse the string
	  StringTokenizer stoke = new StringTokenizer(temp,",",false);
	  //get number of tokens
	  groups = new int[stoke.countTokens()];
	  //extract the tokens
	  int index2=0;
	  while(stoke.hasMoreTokens())
	      groups[index2++] = (new Integer(stoke.nextToken())).intValue()-1;
      } catch(NumberFormatException e) {
	  new ErrorDialog(e.toString());
      }
  }

  /**
   * Writes the indices one-based, so {0,2} gives "url[1,3]". An empty array leaves the bracket
   * unclosed ("url[").
   */
  public GHRSFOSSpectrumSpecification(URL url, int[] sgroups) {
    this.url = url;
    //Save the file name
    filename = url.getFile();
    
    //Save the full spectrum specification string
    StringBuffer sb = new StringBuffer(url.toString());
    sb.append("[");
    for(int i=0; i<sgroups.length; i++) {
      sb.append(sgroups[i]+1);
      if(i<sgroups.length-1) sb.append(",");
      else sb.append("]");
    }
    ss = sb.toString();
    groups = sgroups;
  }
	
  //Returns the selected groups
  public int[] getSelectedGroups()
  {
    return groups;
  } 
	
}
