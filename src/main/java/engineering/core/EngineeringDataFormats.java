package engineering.core;

import java.io.File;

import sorcer.util.Sorcer;

/**
 * The engineering applications' folder and the associations (data-node marks) that engineering
 * providers give the files they return.
 */
public interface EngineeringDataFormats {

	File engAppsDir = new File(Sorcer.getHome(), "modules/engineering/apps");

	String CADDB_QUERY_ARRAY = "dnt|caddb|object|CADDBQuery.Array";
	String CADDB_MATRIX = "dnt|caddb|txt|matrix";
	String PROVIDER_SCRATCH_DIR = "dnt|provider|object|scratchDir";
	String ENSIGHT6_CASE = "dnt|ensight6|txt|case";
	String ENSIGHT6_VECTOR_PER_NODE = "dnt|ensight6|txt|variable.vectorpernode";
	String ENSIGHT6_SCALAR_PER_ELEMENT = "dnt|ensight6|txt|variable.scalarperelement";
	String ENSIGHT6_CMPLX_VECTOR_PER_NODE = "dnt|ensight6|txt|variable.cmplxvectorpernode";
	String ENSIGHT6_VECTOR_PER_NODE_TRNS = "dnt|ensight6|txt|variable.vectorpernodeTRNS";
}
