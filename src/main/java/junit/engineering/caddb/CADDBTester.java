/*
 * Integration tests that drive a remote CADDB query provider end to end and compare what it
 * returns with stored truth data. A static block installs the RMI security manager, the code base
 * and the system properties, and setUpOnce starts the provider from its antfile. Each test then
 * follows the same order. It copies its case inputs into scratch through
 * copyJunitFilesandCreateURLs, builds an array of CADDBQuery objects from the static builders,
 * wraps everything in a context with createCADDBContext, and exerts a NetTask. It then checks the
 * returned context and files and deletes the scratch dirs. The URL fields and dbPW are shared
 * between calls: copyJunitFilesandCreateURLs must run before createCADDBContext reads them.
 */
package junit.engineering.caddb;

import engineering.core.EngineeringConstants;
import engineering.core.EngineeringDataFormats;
import engineering.plotting.PlotQuery;
import engineering.provider.caddb.CADDBConstants;
import engineering.provider.caddb.CADDBQuery;
import engineering.provider.caddb.CADDBRemoteInterface;

import java.io.File;
import java.net.URL;
import java.rmi.RMISecurityManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import junitx.framework.FileAssert;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import sorcer.co.operator;
import sorcer.core.context.Contexts;
import sorcer.core.context.ServiceContext;
import sorcer.core.exertion.NetTask;
import sorcer.core.requestor.SorcerTester;
import sorcer.core.signature.NetSignature;
import sorcer.service.Context;
import sorcer.service.ContextException;
import sorcer.util.GenericUtil;
import sorcer.util.Log;
import sorcer.util.Sorcer;
import sorcer.vfe.Filter;
import sorcer.vfe.ServiceEvaluator;
import sorcer.vfe.Var;
import sorcer.vfe.filter.ArrayFilter;
import sorcer.vfe.filter.ExertionFilter;
import sorcer.vfe.filter.ObjectFieldFilter;
import sorcer.vfe.filter.ObjectTableFilter;
import sorcer.vfe.util.Table;

/**
 * JUnit test cases for the CADDB provider. Each case copies its input files from the junit data
 * directory into a scratch directory, runs CADDB queries on the provider named by
 * {@link CADDBTester#providerName} and compares the returned results with truth data.
 * <p>
 * The provider is started with the ant file {@link CADDBTester#providerRunAntFile} located under
 * {@link CADDBTester#providerHome}.
 */

public class CADDBTester extends SorcerTester implements CADDBConstants, EngineeringDataFormats{
    /**
     * Shared test log that receives every input context, returned task and result table dump
     * written by the tests.
     */
    private static Logger logger = Log.getTestLog();
    
	/**
	 * Database password of the current case, read from the requestor.caddbPW<pathID> property and
	 * placed in the context under the password path.
	 */
	String dbPW;

	/**
	 * Scratch-copy URLs of the current case's input files, set by copyJunitFilesandCreateURLs.
	 * JUnit creates a new instance for each test method, so in every case these start null, and an
	 * optional file whose property is absent leaves its field null.
	 */
	URL idxInputURL;
	/**
	 * D01 database input, copied unconditionally like the IDX file, so its property must exist for
	 * every case.
	 */
	URL d01InputURL;
	/**
	 * EnSight case and geometry URLs go into the context even when null; the other optional fields
	 * are guarded.
	 */
	URL ens6CaseURL;
	URL ens6GeomURL;
	/**
	 * Structural VTK model URL; every test passes it to createCADDBContext.
	 */
	URL vtkStrucMURL;
	/**
	 * Steady aero and steady aero CP VTK models; only the static aeroelastic,
	 * statics-plus-steady-aero and trim cases pass them.
	 */
	URL vtkSaeroMURL;
	URL vtkSaeroCPMURL;
	/**
	 * Unsteady aero and unsteady aero CP VTK models; only the two flutter cases pass them.
	 */
	URL vtkUsaeroMURL;
	URL vtkUsaeroCPMURL;

	
	// ------ Set up CADDB test provider dir and file properties ------//

	/**
	 * The CADDB provider home directory.
	 */
	private static File engAppHome = new File(engAppsDir, "caddb");
	/**
	 * Provider tree resolved from the inherited engineering apps dir as caddb/provider, with bin
	 * below it holding the run antfile.
	 */
	private static File providerHome = new File(engAppHome, "provider");
	/**
	 * Parent dir of providerRunAntFile.
	 */
	private static File providerBin = new File(providerHome, "bin");
	/**
	 * Assigned by the static block at class load, then emptied and recreated by setUpOnce before
	 * the provider is started with it.
	 */
	private static File testerScratch = null;

	/**
	 * Resolves to the CADDB provider name for running the antfiles
	 */
	private static String providerName = Sorcer.getActualName("Engineering-CADDB");
	
	/**
	 * The antfile used to run the provider under test, located in the bin directory of
	 * {@link CADDBTester#providerHome}.
	 */
	private static File providerRunAntFile = new File(providerBin, "jeri-caddb-prv-run.xml");
	// ------ End set up provider dir and file properties     ------//
	
	private static boolean doTests = true;
	
	
	static {
		// The policy property is set before the security manager is installed, so the manager
		// picks up that policy when it checks remote calls and downloaded classes.
		System.setProperty("java.security.policy", Sorcer.getHome()+ "/configs/policy.all");
		// Installing a security manager is what lets RMI load classes from the code base set next.
		System.setSecurityManager(new RMISecurityManager());
		
	    // Jars that the remote side can download to get the CADDB and modeling classes used in the
	    // context.
	    Sorcer.setCodeBase(new String[] {"caddb-dl.jar", "sorcer-modeling-dl.jar", "sorcer-prv-dl.jar"});
	    System.out.println("CLASSPATH :" + System.getProperty("java.class.path"));     
        // Points the tester at caddb-tester.properties under the caddb tester configs; the
        // requestor.* keys looked up by the tests and helpers come from this setup.
        System.setProperty(R_PROPERTIES_FILENAME, Sorcer.getHome()+"/modules/engineering/apps/caddb/tester/configs/caddb-tester.properties");
        // iGridHome is inherited; its absolute path is exported for code that reads the iGrid.home
        // property.
        System.setProperty("iGrid.home", iGridHome.getAbsolutePath());
        // Document root under the SORCER home data dir.
        System.setProperty("doc.root.dir", Sorcer.getHome()+File.separator+"data");
        System.out.println("getting scratch directory");
        // Runs once at class load, before setUpOnce, so the scratch dir exists as a value by the
        // time setup clears it.
        testerScratch = getScratchDir();
        System.out.println("DONE getting scratch directory");
        
	}
	
	/**
	 * Runs once before all tests. It creates and initializes the shared tester instance, resets
	 * the scratch dir, then starts the provider so every test's remote task has a provider to
	 * reach.
	 */
	@BeforeClass
    public static void setUpOnce() throws Exception {
		// doTests is a static flag fixed to true; setting it false turns setup, teardown and every
		// test body into no-ops.
		if (!doTests)
			return; 
		tester = new CADDBTester();		
		// init must come before any getProperty call, because the property-backed values are
		// prepared here.
		tester.init();  // initialize for reading from properties and fields
		// Clears the old contents, then mkdirs recreates the dir, so the provider always starts in
		// an empty scratch dir.
		GenericUtil.deleteFilesAndSubDirs(testerScratch);
		testerScratch.mkdirs(); 
		// The two arrays are parallel: providerName at index 0 is started with the antfile at
		// index 0, with testerScratch as the working location.
		startProvidersAndModels(new String[] { providerName }, new File[] { providerRunAntFile }, testerScratch);
	}
	

	
	/**
	 * Runs once after all tests and stops the providers started in setUpOnce.
	 */
	@AfterClass
    public static void cleanup() throws Exception {
		if (!doTests)
			return;
		// Stops what startProvidersAndModels started; nothing else is torn down here.
		destroyProviders();
	}

	/**
	 * Case A1, wing-only statics. It checks one nodal z displacement numerically, then checks the
	 * structural VTK and EnSight outputs against the A1 truth dir.
	 */
	@Test
	public void caddbQueryWingStaticsAnalysisResults() throws Exception { 
		
		if (!doTests){
			return;
		}
		// The resolved name is not kept; getCADDBQueryTask resolves the same property again when
		// it builds the signature.
		Sorcer.getActualName(getProperty("requestor.provider.name"));
		// Root of the junit data tree; the case input and truth dirs below are resolved relative
		// to it.
		File junitDataDir = getJunitDataDir(getProperty("requestor.junit.data.v11.dir"));
		// Per-test scratch location for the copied inputs; cleanUpScracthInfo deletes it at the
		// end of the test.
		File scratchDir = getScratchDir();
		
	    // The suffix selects the property keys for this case; "A1" turns the base keys into
	    // requestor.caddb.input.pathA1, requestor.caddbIDX.inputfileA1 and so on.
	    copyJunitFilesandCreateURLs(junitDataDir, scratchDir, "A1");
	        
	    
	    boolean isWingOnly = true;
	    boolean getNodalQuery = true;
	    boolean getElementQuery = true;
	    // With both flags true the array is [nodal displacement query, element stress query], so
	    // caddbQ[0] read back below is the nodal OGRIDDSP result.
	    CADDBQuery[] caddbq = getStaticAnalysisCADDBQuery(isWingOnly, getNodalQuery, getElementQuery);
	    // The four trailing nulls leave the steady and unsteady aero VTK entries out of the
	    // context, since createCADDBContext adds those only when non-null.
	    Context context = createCADDBContext(idxInputURL, d01InputURL, dbPW, caddbq, ens6CaseURL, ens6GeomURL,vtkStrucMURL, null, 
	     	 									 null, null, null);

	    logger.info("CaddbQuery Static Analysis Input Context: " + context);
	    NetTask caddbQTask = getCADDBQueryTask(context);
	    // The exerted task replaces the local one, so getContext below returns the provider's
	    // result context rather than the input.
	    caddbQTask = (NetTask) caddbQTask.exert(null);
	    
	    logger.info("Returned Task after exert: " + caddbQTask);
	    Context rContext = caddbQTask.getContext();
	    // The provider must return the query array under the same association used on input; the
	    // array is then read back to get its filled-in result tables.
	    Assert.assertTrue("dnt|caddb|object|CADDBQuery.Array not found in return context",
				   Contexts.hasMarkedValue(rContext,"dnt|caddb|object|CADDBQuery.Array"));
	    // get(0) takes the first value carrying that association; the array order matches the
	    // order built by getStaticAnalysisCADDBQuery.
	    CADDBQuery[] caddbQ = (CADDBQuery[]) rContext.getMarkedValues("dnt|caddb|object|CADDBQuery.Array").get(0);
	    Assert.assertNotNull("CADDBQuery  object does not contain result table", caddbQ[0].getQueryResultTable());
	    Table outTable = caddbQ[0].getQueryResultTable();
	    // Rows are zero-based, so row 85 is the 86th row, and column 0 (GRIDID) must hold node 86.
	    // assertEquals compares objects here, so the cell must be an Integer; a Long 86 would not
	    // match.
	    Assert.assertEquals("Output table does not contain node ", Integer.valueOf(86), outTable.getValueAt(85, 0));
	    
	    // Absolute tolerance for the displacement check.
	    Double allowableDelta = 0.001;
	    Double node86zdispExp = 1.13753;
	    // Column 1 holds the RDISP vector for the node as a Double array, and index 2 is its z
	    // component, matching the z-disp plot column.
	    Double[] node86disp = (Double[])outTable.getValueAt(85, 1);
	    // Example: if the computed value is 1.1380, the delta is |1.13753 - 1.1380| = 0.00047,
	    // below 0.001, so the assertion passes.
	    Double actualDelta = Math.abs(node86zdispExp - node86disp[2]);

	    Assert.assertEquals("z Disp at node 86 is not within allowable delta. Allowable delta = " + allowableDelta +" Actual delta = " + actualDelta,
	               node86zdispExp, node86disp[2], allowableDelta); 

		// Truth dir name for A1, joined below to the junit data dir to give the dir holding the
		// expected output files.
		String truthOutputDirName = getProperty("requestor.caddb.truth.output.pathA1");
		String junitCaseOutputDir = junitDataDir + File.separator + truthOutputDirName;
	    // The markers checked match what the A1 queries produce: the structural VTK model, the
	    // EnSight case, the per-element scalars from the stress query and the per-node vectors
	    // from the displacement query.
	    assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|paraview|txt|inputStructuralVTK");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|case");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|variable.scalarperelement");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|variable.vectorpernode");
		// Runs only if every assertion above passed; a failure leaves both scratch dirs in place
		// for inspection.
		cleanUpScracthInfo(scratchDir, rContext);
	}
	
	/**
	 * Case A2, wing-only modes. It checks that the MGG matrix file the provider writes matches
	 * truth byte for byte, along with the VTK and EnSight outputs.
	 */
	@Test
	public void caddbQueryWingModesAnalysisResults() throws Exception {

 
		if (!doTests){
			return;
		}
		Sorcer.getActualName(getProperty("requestor.provider.name"));
		File junitDataDir = getJunitDataDir(getProperty("requestor.junit.data.v11.dir"));
		File scratchDir = getScratchDir();
	    copyJunitFilesandCreateURLs(junitDataDir, scratchDir, "A2");

		boolean isWingOnly = true;
	    // Builds five queries: four nodal mode-shape queries for subcases 1 to 4 under bcid 1,
	    // then the MGG query at index 4.
	    CADDBQuery[] caddbq = getModesAnalysisCADDBQuery("1", isWingOnly);
	    Context context = createCADDBContext(idxInputURL, d01InputURL, dbPW, caddbq, ens6CaseURL, ens6GeomURL,vtkStrucMURL, null, 
	    									 null, null, null);
	    logger.info("CaddbQuery Modes Analysis Input Context: " + context);
	    NetTask caddbQTask = getCADDBQueryTask(context);
	    // The Var gets the task's evaluator and a filter chain that walks the same route the
	    // assertions below take by hand. The chain goes to the query array at
	    // in/value/ASTROS/CADDB/QUERY, then element 4 (MGG), then its queryResultTable field, then
	    // row 0 of the "Output File URL" column.
	    Var<URL> mggURLVar = new Var<URL>("ModalMGGURLVar");
	    
	    ServiceEvaluator caddbEvaluator = caddbQTask.getEvaluator();
	    mggURLVar.setEvaluator(caddbEvaluator);
	    
	    // The path must equal the one createCADDBContext uses for the query array, otherwise the
	    // filter finds nothing.
	    ExertionFilter exertFilter = new ExertionFilter("in/value/ASTROS/CADDB/QUERY");
	    ObjectFieldFilter objFilter = new ObjectFieldFilter("queryResultTable");
	    // The filters apply left to right. ArrayFilter(4) must point at the MGG query's index in
	    // the array built by getModesAnalysisCADDBQuery.
	    Filter mggURLF = new Filter("mgg", exertFilter,
	    							new ArrayFilter(4), objFilter,
	    							new ObjectTableFilter(0, "Output File URL"));
	    mggURLVar.setFilter(mggURLF);
	    caddbQTask = (NetTask) caddbQTask.exert(null);
	    logger.info("Returned Task after exert: " + caddbQTask);

		String truthOutputDirName = getProperty("requestor.caddb.truth.output.pathA2");
		String junitCaseOutputDir = junitDataDir + File.separator + truthOutputDirName;

		Context rContext = caddbQTask.getContext();
	    Assert.assertTrue("dnt|caddb|object|CADDBQuery.Array not found in return context",
				   Contexts.hasMarkedValue(rContext,"dnt|caddb|object|CADDBQuery.Array"));
	    CADDBQuery[] caddbQ = (CADDBQuery[]) rContext.getMarkedValues("dnt|caddb|object|CADDBQuery.Array").get(0);
	    // Index 4 is the MGG query; adding or reordering mode queries in
	    // getModesAnalysisCADDBQuery would shift it.
	    Table resultTable = caddbQ[4].getQueryResultTable();
	    // Dumps the first mode query's table for the log; only the MGG table is asserted.
	    logger.info(caddbQ[0].getQueryResultTable().describe());
		// The MGG table holds the URL of the matrix file written on the provider side rather than
		// the matrix values.
		URL matFileURL = (URL)resultTable.getValue(0, "Output File URL");
		// download the MGG matrix file into the scratch dir
	  	String[] fn = matFileURL.getFile().split("/");
		File localFN = new File(scratchDir + File.separator + fn[fn.length-1] + "_computed");
		
		// Fetches the provider's file into the local scratch dir so it can be compared on disk.
		GenericUtil.download(matFileURL, localFN);
		// Splitting on _computed recovers the name used for the truth file. A name that already
		// contained _computed would be cut at its first occurrence.
		String[] fnl = localFN.getName().split("_computed");
		
		File iTruthFile = new File(junitCaseOutputDir + File.separator + fnl[0]);
		logger.info(" ith truth file >" + iTruthFile + "<");
		logger.info(" ith  computed file >" + localFN + "<");
		// FileAssert compares the two files' contents, so any difference in the downloaded matrix
		// file fails the case.
		FileAssert.assertEquals("ith file returned in context does not equal" + iTruthFile, iTruthFile, localFN);

	    // No per-element scalar marker is checked here because the modes array holds only nodal
	    // and MGG queries.
	    assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|paraview|txt|inputStructuralVTK");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|case");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|variable.vectorpernode");
		
		cleanUpScracthInfo(scratchDir, rContext);
	}
	
	
	/**
	 * Case A3, wing-only static aeroelastic analysis. Only the produced VTK and EnSight files are
	 * checked, including the steady aero and CP models.
	 */
	@Test
	public void caddbQueryWingStaticAeroelasticAnalysisResults() throws Exception {
		
		
		if (!doTests){
			return;
		}
		Sorcer.getActualName(getProperty("requestor.provider.name"));
		File junitDataDir = getJunitDataDir(getProperty("requestor.junit.data.v11.dir"));
		File scratchDir = getScratchDir();
		
	    copyJunitFilesandCreateURLs(junitDataDir, scratchDir, "A3");
	        
	    
	    boolean isWingOnly = true;
	    boolean getNodalQuery = true;
	    boolean getElementQuery = true;
	    // With bcid "1" and both flags set this gives six queries: structural and aero nodal for
	    // bcid 1, the same pair for bcid 2, then aero element loads for bcid 1 and 2.
	    CADDBQuery[] caddbq = getStaticAeroElasticAnalysisCADDBQuery("1", isWingOnly, getNodalQuery, getElementQuery);
	    // Steady aero and steady aero CP URLs are passed and the unsteady pair left null, matching
	    // the STEADYAERODYNAMIC geometries the queries plot on.
	    Context context = createCADDBContext(idxInputURL, d01InputURL, dbPW, caddbq, ens6CaseURL, ens6GeomURL,vtkStrucMURL, vtkSaeroMURL, 
	     	 									 vtkSaeroCPMURL, null, null);

	    logger.info("CaddbQuery Static Aeroelastic Analysis Input Context: " + context);
	    NetTask caddbQTask = getCADDBQueryTask(context);
	    caddbQTask = (NetTask) caddbQTask.exert(null);
	    
	    logger.info("Returned Task after exert: " + caddbQTask);
	    Context rContext = caddbQTask.getContext();

		String truthOutputDirName = getProperty("requestor.caddb.truth.output.pathA3");
		String junitCaseOutputDir = junitDataDir + File.separator + truthOutputDirName;
	    assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|paraview|txt|inputStructuralVTK");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|paraview|txt|inputSteadyAeroVTK");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|paraview|txt|inputSteadyAeroCPVTK");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|case");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|variable.vectorpernode");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|variable.scalarperelement");
		cleanUpScracthInfo(scratchDir, rContext);
	}
	
	
	/**
	 * Case A4, wing-only flutter. It checks structural and unsteady aero VTK models plus the real,
	 * complex and transient node vector EnSight outputs.
	 */
	@Test
	public void caddbQueryWingFlutterAnalysisResults() throws Exception {

		if (!doTests){
			return;
		}
		Sorcer.getActualName(getProperty("requestor.provider.name"));
		File junitDataDir = getJunitDataDir(getProperty("requestor.junit.data.v11.dir"));
		File scratchDir = getScratchDir();
	    copyJunitFilesandCreateURLs(junitDataDir, scratchDir, "A4");

		boolean isWingOnly = true;
	    // Ten queries: the five from the modes builder, four unsteady aero nodal queries for modes
	    // 1 to 4, and a structural nodal flutter query for subcase 2.
	    CADDBQuery[] caddbq = getFlutterAnalysisCADDBQuery("1", isWingOnly);
	    Context context = createCADDBContext(idxInputURL, d01InputURL, dbPW, caddbq, ens6CaseURL, ens6GeomURL,vtkStrucMURL, null, 
	    									 null, vtkUsaeroMURL, vtkUsaeroCPMURL);
	    logger.info("CaddbQuery Flutter Analysis Input Context: " + context);
	    NetTask caddbQTask = getCADDBQueryTask(context);
	    caddbQTask = (NetTask) caddbQTask.exert(null);
	    logger.info("Returned Task after exert: " + caddbQTask);
	    Context rContext = caddbQTask.getContext();
		String truthOutputDirName = getProperty("requestor.caddb.truth.output.pathA4");
		String junitCaseOutputDir = junitDataDir + File.separator + truthOutputDirName;
	    assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|paraview|txt|inputStructuralVTK");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|paraview|txt|inputUnsteadyAeroVTK");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|paraview|txt|inputUnsteadyAeroCPVTK");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|case");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|variable.vectorpernode");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|variable.cmplxvectorpernode");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|variable.vectorpernodeTRNS");
		cleanUpScracthInfo(scratchDir, rContext);
	}		

	/**
	 * Case A5: statics and modes in one query array, checked through output files only.
	 */
	@Test
	public void caddbQueryWingStaticsModeAnalysisResults() throws Exception { 
		
		if (!doTests){
			return;
		}
		Sorcer.getActualName(getProperty("requestor.provider.name"));
		File junitDataDir = getJunitDataDir(getProperty("requestor.junit.data.v11.dir"));
		File scratchDir = getScratchDir();
	    copyJunitFilesandCreateURLs(junitDataDir, scratchDir, "A5");
	    
	    boolean isWingOnly = true;
	    // Seven queries in order: the statics nodal query (bcid 1), the five modes queries under
	    // bcid 2, then the statics element query.
	    CADDBQuery[] caddbQA = getStaticsModesAnalysisCADDBQuery(isWingOnly);
	    Context context = createCADDBContext(idxInputURL, d01InputURL, dbPW, caddbQA, ens6CaseURL, ens6GeomURL,vtkStrucMURL, null, 
	     	 									 null, null, null);

	    logger.info("CaddbQuery Static Analysis Input Context: " + context);
	    NetTask caddbQTask = getCADDBQueryTask(context);
	    caddbQTask = (NetTask) caddbQTask.exert(null);
	    
	    logger.info("Returned Task after exert: " + caddbQTask);
	    Context rContext = caddbQTask.getContext();
		String truthOutputDirName = getProperty("requestor.caddb.truth.output.pathA5");
		String junitCaseOutputDir = junitDataDir + File.separator + truthOutputDirName;
	    assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|paraview|txt|inputStructuralVTK");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|case");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|variable.vectorpernode");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|variable.scalarperelement");
		cleanUpScracthInfo(scratchDir, rContext);
	}
	
	/**
	 * Case A6: statics combined with steady aeroelastic results, checked through output files
	 * only.
	 */
	@Test
	public void caddbQueryWingStaticsStaticAeroAnalysisResults() throws Exception { 
		
		if (!doTests){
			return;
		}
		Sorcer.getActualName(getProperty("requestor.provider.name"));
		File junitDataDir = getJunitDataDir(getProperty("requestor.junit.data.v11.dir"));
		File scratchDir = getScratchDir();
	    copyJunitFilesandCreateURLs(junitDataDir, scratchDir, "A6");
	    
	    boolean isWingOnly = true;
	    // Eight queries: statics nodal, four steady aero nodal queries for bcids 2 and 3, statics
	    // element, then two aero element queries for bcids 2 and 3.
	    CADDBQuery[] caddbQA = getStaticsSAeroAnalysisCADDBQuery(isWingOnly);
	    Context context = createCADDBContext(idxInputURL, d01InputURL, dbPW, caddbQA, ens6CaseURL, ens6GeomURL,vtkStrucMURL, vtkSaeroMURL, 
	     	 									 vtkSaeroCPMURL, null, null);

	    logger.info("CaddbQuery Static Analysis Input Context: " + context);
	    NetTask caddbQTask = getCADDBQueryTask(context);
	    caddbQTask = (NetTask) caddbQTask.exert(null);
	    
	    logger.info("Returned Task after exert: " + caddbQTask);
	    Context rContext = caddbQTask.getContext();

		String truthOutputDirName = getProperty("requestor.caddb.truth.output.pathA6");
		String junitCaseOutputDir = junitDataDir + File.separator + truthOutputDirName;
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|paraview|txt|inputStructuralVTK");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|paraview|txt|inputSteadyAeroVTK");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|paraview|txt|inputSteadyAeroCPVTK");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|case");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|variable.vectorpernode");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|variable.scalarperelement");

		cleanUpScracthInfo(scratchDir, rContext);
	}
	
	/**
	 * Case A7: statics combined with flutter, the largest array; the checks cover both steady-free
	 * VTK inputs and every EnSight variable type.
	 */
	@Test
	public void caddbQueryWingStaticsFlutterAnalysisResults() throws Exception { 
		
		if (!doTests){
			return;
		}
		Sorcer.getActualName(getProperty("requestor.provider.name"));
		File junitDataDir = getJunitDataDir(getProperty("requestor.junit.data.v11.dir"));
		File scratchDir = getScratchDir();
	    copyJunitFilesandCreateURLs(junitDataDir, scratchDir, "A7");
	    
	    boolean isWingOnly = true;
	    // Twelve queries: statics nodal, the ten flutter queries under bcid 2, then statics
	    // element.
	    CADDBQuery[] caddbQA = getStaticsFlutterAnalysisCADDBQuery(isWingOnly);
	    Context context = createCADDBContext(idxInputURL, d01InputURL, dbPW, caddbQA, ens6CaseURL, ens6GeomURL,vtkStrucMURL, null, 
	     	 									 null, vtkUsaeroMURL, vtkUsaeroCPMURL);

	    logger.info("CaddbQuery Static Analysis Input Context: " + context);
	    NetTask caddbQTask = getCADDBQueryTask(context);
	    caddbQTask = (NetTask) caddbQTask.exert(null);
	    
	    logger.info("Returned Task after exert: " + caddbQTask);
	    Context rContext = caddbQTask.getContext();
		String truthOutputDirName = getProperty("requestor.caddb.truth.output.pathA7");
		String junitCaseOutputDir = junitDataDir + File.separator + truthOutputDirName;
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|paraview|txt|inputStructuralVTK");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|paraview|txt|inputUnsteadyAeroVTK");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|paraview|txt|inputUnsteadyAeroCPVTK");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|case");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|variable.vectorpernode");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|variable.cmplxvectorpernode");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|variable.vectorpernodeTRNS");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|variable.scalarperelement");
		cleanUpScracthInfo(scratchDir, rContext);
	}
	
	/**
	 * Case A8 repeats the static aeroelastic queries of A3 on the wing-and-tails model.
	 */
	@Test
	public void caddbQueryWingNTailsStaticAeroelasticAnalysisResults() throws Exception {
		
		if (!doTests){
			return;
		}
		Sorcer.getActualName(getProperty("requestor.provider.name"));
		File junitDataDir = getJunitDataDir(getProperty("requestor.junit.data.v11.dir"));
		File scratchDir = getScratchDir();
		
	    copyJunitFilesandCreateURLs(junitDataDir, scratchDir, "A8");
	        
	    // false selects the full-model camera and the smaller deformation scale factors in the
	    // builders.
	    boolean isWingOnly = false;
	    boolean getNodalQuery = true;
	    boolean getElementQuery = true;
	    CADDBQuery[] caddbq = getStaticAeroElasticAnalysisCADDBQuery("1", isWingOnly, getNodalQuery, getElementQuery);
	    Context context = createCADDBContext(idxInputURL, d01InputURL, dbPW, caddbq, ens6CaseURL, ens6GeomURL,vtkStrucMURL, vtkSaeroMURL, 
	     	 									 vtkSaeroCPMURL, null, null);

	    logger.info("CaddbQuery Static Aeroelastic Analysis Input Context: " + context);
	    NetTask caddbQTask = getCADDBQueryTask(context);
	    caddbQTask = (NetTask) caddbQTask.exert(null);
	    
	    logger.info("Returned Task after exert: " + caddbQTask);
	    Context rContext = caddbQTask.getContext();
	    
		String truthOutputDirName = getProperty("requestor.caddb.truth.output.pathA8");
		String junitCaseOutputDir = junitDataDir + File.separator + truthOutputDirName;
	    assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|paraview|txt|inputStructuralVTK");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|paraview|txt|inputSteadyAeroVTK");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|paraview|txt|inputSteadyAeroCPVTK");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|case");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|variable.vectorpernode");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|variable.scalarperelement");
		cleanUpScracthInfo(scratchDir, rContext);
	}
	

	/**
	 * Case O1, trim optimization. It checks the mass value and two constraint values numerically,
	 * and the constraint table length, before the file checks.
	 */
	@Test
	public void caddbQueryTrimOptimizationResults() throws Exception {

		
		if (!doTests){
			return;
		}
		Sorcer.getActualName(getProperty("requestor.provider.name"));
		File junitDataDir = getJunitDataDir(getProperty("requestor.junit.data.v11.dir"));
		File scratchDir = getScratchDir();
		
	    copyJunitFilesandCreateURLs(junitDataDir, scratchDir, "O1");
	        
	    // Five queries in order: mass, QUAD4-style constraint values sorted by CVAL descending,
	    // displacements, element thickness and QUAD4 constraint values. The tests read index 0 and
	    // 1.
	    CADDBQuery[] caddbq = getTrimOptiCADDBQuery();
	    Context context = createCADDBContext(idxInputURL, d01InputURL, dbPW, caddbq, ens6CaseURL, ens6GeomURL,vtkStrucMURL, vtkSaeroMURL, 
	     	 									 vtkSaeroCPMURL, null, null);

	    logger.info("CADDBQuery Input Context: " + context);
	    NetTask caddbQTask = getCADDBQueryTask(context);
	    caddbQTask = (NetTask) caddbQTask.exert(null);
	    
	    logger.info("Returned Task after exert: " + caddbQTask);
	    Context rContext = caddbQTask.getContext();
	    
	    Assert.assertTrue("dnt|caddb|object|CADDBQuery.Array not found in return context",
				   Contexts.hasMarkedValue(rContext,"dnt|caddb|object|CADDBQuery.Array"));
	    CADDBQuery[] caddbQ = (CADDBQuery[]) rContext.getMarkedValues("dnt|caddb|object|CADDBQuery.Array").get(0);
	    // caddbQ[0] is the OGPWG query projecting only MX, so its table has one useful column.
	    Assert.assertNotNull("CADDBQuery  object does not contain result table for MX ", caddbQ[0].getQueryResultTable());
	    Table outTable1 = caddbQ[0].getQueryResultTable();
	    logger.info("MX Table = " + outTable1.describe());
	    
	    Double allowableDelta = 0.001;
	    Double mxTruth = 14069.01953125;
	    // Row 0, column 0 is the MX value of the max-iteration, bcid 1 row selected by the query
	    // conditions.
	    Double mxComputed = (Double)outTable1.getValueAt(0, 0);
	    Double actualDelta = Math.abs(mxTruth - mxComputed);

	    // Passes when |14069.01953125 - computed| <= 0.001.
	    Assert.assertEquals("MX is not within allowable delta. Allowable delta = " + allowableDelta +" Actual delta = " + actualDelta,
	    		mxTruth, mxComputed, allowableDelta); 	    
	    
	    // caddbQ[1] is the CONST query with CTYPE 4 sorted descending on CVAL.
	    Table outTable2 = caddbQ[1].getQueryResultTable();
	    logger.info("Quad4 VonMises Stress Table = " + outTable2.describe());
	    // The L literal selects the long overload of assertEquals; 1356 is the expected number of
	    // constraint rows.
	    Assert.assertEquals("Output table length is not correct ", 1356L,  outTable2.getRowCount());
	    // The constraint checks use a tighter tolerance than the MX check.
	    allowableDelta = .0001;
	    Double q4vmConMaxTruth = 0.0002523527364246547;
	    // The projection order is EID, CVAL, BCID, NITER, VSCON, so column 1 is CVAL. With the
	    // descending CVAL sort, row 0 holds the largest constraint value.
	    Double q4vmConMaxComputed = (Double)outTable2.getValueAt(0, 1);
	    actualDelta = Math.abs(q4vmConMaxTruth - q4vmConMaxComputed);

	    Assert.assertEquals("q4 VonMises Max constraint value is not within allowable delta. Allowable delta = " + allowableDelta +" Actual delta = " + actualDelta,
	               q4vmConMaxTruth, q4vmConMaxComputed, allowableDelta);
	    
	    Double q4vmCon1200Truth = -0.9968663454055786;
	    // Row 1200 in the same sorted order; its expected value is near -1, far down the
	    // descending list.
	    Double q4vmCon1200Computed = (Double)outTable2.getValueAt(1200, 1);
	    actualDelta = Math.abs(q4vmCon1200Truth - q4vmCon1200Computed);

	    Assert.assertEquals("q4 VonMises 1200 constraint value is not within allowable delta. Allowable delta = " + allowableDelta +" Actual delta = " + actualDelta,
	               q4vmCon1200Truth, q4vmCon1200Computed, allowableDelta);
	    
		String truthOutputDirName = getProperty("requestor.caddb.truth.output.pathO1");
		String junitCaseOutputDir = junitDataDir + File.separator + truthOutputDirName;
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|paraview|txt|inputStructuralVTK");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|paraview|txt|inputSteadyAeroVTK");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|paraview|txt|inputSteadyAeroCPVTK");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|case");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|variable.vectorpernode");
		assertFilesWithMarkedValue(rContext, scratchDir, junitCaseOutputDir, "dnt|ensight6|txt|variable.scalarperelement");
		cleanUpScracthInfo(scratchDir, rContext);
	}
	
	//  Private helper methods
	
	private NetTask getCADDBQueryTask(Context context) throws Exception {

       // Resolves the provider name from the same property each test reads, so the signature
       // targets the instance started for this run.
       String astrosProviderName = Sorcer.getActualName(getProperty("requestor.provider.name"));
       logger.info("astrosProviderName = " + astrosProviderName);       
       // The signature names executeCADDBQuery on CADDBRemoteInterface, and the resolved provider
       // name selects which provider serves it.
       NetSignature methodEN  = new NetSignature("executeCADDBQuery", CADDBRemoteInterface.class,
                                                     astrosProviderName);
       // The task is only built here; the caller exerts it and reads the returned context.
       NetTask taskEN = new NetTask("run CADDBQ", "Task to run CADDB Query", methodEN);
	   taskEN.setContext(context);
	   return taskEN;
	}
	
	/**
	 * Builds the input context. Each value goes under a fixed path with an association marker, and
	 * the tests later use those markers to find results in the returned context. A
	 * ContextException is printed and the context is returned holding the entries put before the
	 * failure.
	 */
	private Context createCADDBContext(URL idxInputURL, URL d01InputURL, String dbPW,
										   CADDBQuery[] caddbq, URL ens6CaseURL, URL ens6GeomURL,
										   URL vtkStrucMURL, URL vtkSaeroMURL, URL vtkSaeroCPMURL,
										   URL vtkUnSaeroMURL, URL vtkUnSaeroCPMURL) {

		Context context = new ServiceContext("AstrosContext", "AstrosContext");
		try {

			// The first seven entries are put even when their value is null; only the four aero
			// VTK entries below are optional.
			Contexts.putInValue(context, "in/value/ASTROS/CADDB/IDX/INPUT", idxInputURL, "dnt|caddb|binary|idx");
			Contexts.putInValue(context, "in/value/ASTROS/CADDB/D01/INPUT", d01InputURL, "dnt|caddb|binary|d01");
			Contexts.putInValue(context, "in/value/ASTROS/CADDB/PW/INPUT", dbPW, "dnt|caddb|String|password");
			// The query array path here must stay equal to the path in the ExertionFilter of the
			// modes test.
			Contexts.putInValue(context, "in/value/ASTROS/CADDB/QUERY", caddbq, "dnt|caddb|object|CADDBQuery.Array"); 
			Contexts.putInValue(context, "in/value/ENSIGHT/CASE", ens6CaseURL, "dnt|ensight6|txt|case");
			Contexts.putInValue(context, "in/value/ENSIGHT/GEOM", ens6GeomURL, "dnt|ensight6|txt|geom");
			Contexts.putInValue(context, "in/value/VTK/STRUCTMODEL", vtkStrucMURL, "dnt|paraview|txt|inputStructuralVTK");
			// An aero URL of null omits both its path and its marker, so the provider sees no such
			// model for that case.
			if(vtkSaeroMURL != null)
				Contexts.putInValue(context, "in/value/VTK/SAEROMODEL", vtkSaeroMURL, "dnt|paraview|txt|inputSteadyAeroVTK");
			if(vtkSaeroCPMURL != null)
				Contexts.putInValue(context, "in/value/VTK/SAEROCPMODEL", vtkSaeroCPMURL, "dnt|paraview|txt|inputSteadyAeroCPVTK");
			if(vtkUnSaeroMURL != null)
				Contexts.putInValue(context, "in/value/VTK/UNSAEROMODEL", vtkUnSaeroMURL, "dnt|paraview|txt|inputUnsteadyAeroVTK");
			if(vtkUnSaeroCPMURL != null)
				Contexts.putInValue(context, "in/value/VTK/UNSAEROCPMODEL", vtkUnSaeroCPMURL, "dnt|paraview|txt|inputUnsteadyAeroCPVTK");
			
		} catch (ContextException e) {
			e.printStackTrace();
		}
		return context;
	}
	
	/**
	 * Returns zero, one or two queries in the order nodal then element. Both flags false gives an
	 * empty array, which the combined builders never request.
	 */
	private static CADDBQuery[] getStaticAnalysisCADDBQuery(boolean isWingOnly, boolean getNodalQuery, boolean getElementQuery){
		
		List<CADDBQuery> caddbql = new ArrayList<CADDBQuery>();
		if (getNodalQuery){
			// Statics queries are fixed to bcid 1, subcase 1 and no iteration condition.
			CADDBQuery structuralNodalCaddbQ = getStucturalNodalCADDBQuery("1", "1", null,
	                (String) disciplineType.get("STATICS"), isWingOnly);
			caddbql.add(structuralNodalCaddbQ);
		}
		
		if (getElementQuery){
			// Element query on EOQDMM1 projecting EID, ETYPE and RSTRSX, plotting RSTRSX as a
			// per-element scalar.
			CADDBQuery structuralElemCaddbQ = getStructuralElementCADDBQuery((String) disciplineType.get("STATICS"), "1", "1", null, 
	                CADDBConstants.ElementOutputEntityNames.EOQDMM1.toString(), new String[]{"EID", "ETYPE", "RSTRSX"}, 
	                "RSTRSX", isWingOnly);
	    	caddbql.add(structuralElemCaddbQ);
		}
    	
    	// Sizing the target array exactly makes toArray fill it in place rather than allocate
    	// another.
    	CADDBQuery[] caddbqa = new CADDBQuery[caddbql.size()];
    	caddbql.toArray(caddbqa);
		return caddbqa;
	}
	
	/**
	 * Builds an OGRIDDSP displacement query filtered by bcid, subcase, discipline and optional
	 * iteration, with a z-displacement contour plot on the structural geometry.
	 */
	private static CADDBQuery getStucturalNodalCADDBQuery(String bcid, String subcase, String niter,
    		String disciplineType, boolean isWingOnly){  // niter: null adds no iteration condition, "-1" selects the max iteration
        List<String> caddbprjad = new ArrayList<String>();
        caddbprjad.add("GRIDID");
        caddbprjad.add("RDISP");
        // Discipline code "4" also projects IDISP and switches the plot data type to
        // COMPLEXVECTOR; these two checks must stay in step.
        if (disciplineType.equals("4")) caddbprjad.add("IDISP");

        CADDBQuery cdbqd = new CADDBQuery("OGRIDDSP", caddbprjad, " structural displacements");
        // The first condition goes through recond, and each later one goes through resetc joined
        // by its first argument. Operators and types are written as padded four-character codes
        // such as "EQ  " and "INT ", as in every query built here.
        cdbqd.recond("BCID", "EQ  ", bcid, "INT ");
        cdbqd.resetc("AND", "SUBCASE", "EQ  ", subcase, "INT ");
        cdbqd.resetc("AND", "DISC", "EQ  ", disciplineType, "INT ");
        // "-1" adds NITER MAX, any other non-null value adds NITER EQ that value, and null adds
        // nothing.
        if (niter != null && niter.equals("-1")) cdbqd.resetc("AND", "NITER","MAX ", niter, "INT ");
        if (niter != null && !niter.equals("-1")) cdbqd.resetc("AND", "NITER","EQ  ", niter, "INT ");
        EngineeringConstants.PlotDataType pdt  = EngineeringConstants.PlotDataType.RVECTOR;
        if (disciplineType.equals("4")) pdt = EngineeringConstants.PlotDataType.COMPLEXVECTOR;
    	String deformedShapeScaleFactor = null;
    	StringBuffer viewSB = null;
    	// Wing-only output uses scale factor 10 and a camera framed on the wing; the full model
    	// uses scale factor 5 and its own camera lines.
    	if(isWingOnly){
    		deformedShapeScaleFactor = "10.0";
    		viewSB = new StringBuffer();

            // Each appended string is one script line, newline-terminated, that sets the render
            // view camera; the joined text becomes the plot view.
            viewSB.append("RenderView1 = GetRenderView() \n");
            viewSB.append("RenderView1.CameraViewUp = [-0.15042087136806739, 0.49484689482135025, 0.85586220394555279] \n");
            viewSB.append("RenderView1.CameraPosition = [244.00782877241519, -177.21004127845029, 171.21029184590529] \n");
            viewSB.append("RenderView1.CameraClippingRange = [183.68520973841575, 541.66373567185235] \n");
            viewSB.append("RenderView1.CameraFocalPoint = [80.156501770019517, 69.099998474121108, -4.9931555443391958e-15] \n");
    	}
    	else{
    		deformedShapeScaleFactor = "5.0";
    		viewSB = new StringBuffer();

        	viewSB.append("RenderView1 = GetRenderView() \n");
        	viewSB.append("RenderView1.CameraViewUp = [0.53140757822174234, 0.25491753602788697, 0.80785087462598815] \n");
        	viewSB.append("RenderView1.CameraPosition = [-19.157601748916431, -111.27612734292816, 357.89109084826896] \n");
        	viewSB.append("RenderView1.CameraClippingRange = [1.2467110651366811, 1246.7110651366811] \n");
        	viewSB.append("RenderView1.CameraFocalPoint =[326.76450081856768, 59.176111300412337, 76.555885796494564] \n");
        	
        	viewSB.append("RenderView1 = GetRenderView() \n");
        	viewSB.append("RenderView1.CameraPosition = [-86.269955034062207, -157.08969894079084, 408.10783746147467] \n");
        	viewSB.append("RenderView1.CameraClippingRange = [1.3427191125913001, 1342.7191125913] \n");
        	viewSB.append("RenderView1.CameraFocalPoint =[338.73173211483169, 52.328804427588793, 62.457947171338304] \n");
    	}
        // The two strings after the data type sit where the list-form PlotQuery constructor takes
        // column and row numbers. Column 2 of an RDISP vector is the z component, matching the
        // "z-disp" label.
        PlotQuery pq = new PlotQuery(null, null, null, "z-disp", "inches", EngineeringConstants.PlotType.CONTOUR,
        		 EngineeringConstants.PlotShape.DEFORMED, deformedShapeScaleFactor,EngineeringConstants.PlotEntityType.NODE, pdt, "2", "0",
        		 viewSB.toString());
 	    cdbqd.setPlotQuery(pq);	
 	    // Requests a VTK plot of RDISP on the structural geometry; the structural VTK model passed
 	    // in the context supplies that geometry.
 	    cdbqd.setPlot(new String[] {"RDISP"}, EngineeringConstants.PlotDataFormat.VTK,
 	    	      	  CADDBConstants.PlotOnGeometry.STRUCTURAL, true);
 	    
        return cdbqd;
    }

    /**
     * Builds an element-output query on the given entity with caller-chosen projections, plotted
     * as an undeformed per-element checkerboard of plotAttr.
     */
    private static CADDBQuery getStructuralElementCADDBQuery(String discType, String bcid, String subcase, String niter,
    							String entityName, String[] attrPrj, String plotAttr, boolean isWingOnly){
        List<String> caddbprjad = new ArrayList<String>();
        // Projections are copied in order, so the result table's columns follow attrPrj.
        for(int i=0; i<attrPrj.length; i++){
            caddbprjad.add(attrPrj[i]);
        }
        CADDBQuery cdbqd = new CADDBQuery(entityName, caddbprjad, "element outputs");
        cdbqd.recond("BCID", "EQ  ",  bcid, "INT ");
        cdbqd.resetc("AND", "SUBCASE", "EQ  ", subcase, "INT ");
        // Unlike the aero element builder, the discipline here comes from the caller.
        cdbqd.resetc("AND", "DISC", "EQ  ", discType, "INT ");
        if (niter != null && niter.equals("-1")) cdbqd.resetc("AND", "NITER","MAX ", niter, "INT ");
        if (niter != null && !niter.equals("-1")) cdbqd.resetc("AND", "NITER","EQ  ", niter, "INT ");

    	StringBuffer viewSB = null;
    	if(isWingOnly){
    		viewSB = new StringBuffer();
            viewSB.append("RenderView1 = GetRenderView() \n");
            viewSB.append("RenderView1.CameraViewUp = [-0.15042087136806739, 0.49484689482135025, 0.85586220394555279] \n");
            viewSB.append("RenderView1.CameraPosition = [244.00782877241519, -177.21004127845029, 171.21029184590529] \n");
            viewSB.append("RenderView1.CameraClippingRange = [183.68520973841575, 541.66373567185235] \n");
            viewSB.append("RenderView1.CameraFocalPoint = [80.156501770019517, 69.099998474121108, -4.9931555443391958e-15] \n");
    	}
    	else{
    		viewSB = new StringBuffer();

        	viewSB.append("RenderView1 = GetRenderView() \n");
        	viewSB.append("RenderView1.CameraViewUp = [0.53140757822174234, 0.25491753602788697, 0.80785087462598815] \n");
        	viewSB.append("RenderView1.CameraPosition = [-19.157601748916431, -111.27612734292816, 357.89109084826896] \n");
        	viewSB.append("RenderView1.CameraClippingRange = [1.2467110651366811, 1246.7110651366811] \n");
        	viewSB.append("RenderView1.CameraFocalPoint =[326.76450081856768, 59.176111300412337, 76.555885796494564] \n");
        	
        	viewSB.append("RenderView1 = GetRenderView() \n");
        	viewSB.append("RenderView1.CameraPosition = [-86.269955034062207, -157.08969894079084, 408.10783746147467] \n");
        	viewSB.append("RenderView1.CameraClippingRange = [1.3427191125913001, 1342.7191125913] \n");
        	viewSB.append("RenderView1.CameraFocalPoint =[338.73173211483169, 52.328804427588793, 62.457947171338304] \n");
    	}
 	    cdbqd.setPlot(new String[] {plotAttr}, EngineeringConstants.PlotDataFormat.VTK, 
 	    		      CADDBConstants.PlotOnGeometry.STRUCTURAL, true);
        // Undeformed, scale 1.0, element scalar, column 0 row 0; the unit is a single space.
        PlotQuery pq = new PlotQuery(null, null, null, plotAttr, " ", EngineeringConstants.PlotType.CHECKERBOARD, 
        							 EngineeringConstants.PlotShape.NOTDEFORMED,"1.0", EngineeringConstants.PlotEntityType.ELEMENT, 
        							 EngineeringConstants.PlotDataType.RSCALAR, "0", "0", viewSB.toString());
        cdbqd.setPlotQuery(pq);		
        return cdbqd;
    }
    
    /**
     * Returns four nodal mode-shape queries for subcases 1 to 4 under the given bcid, then the MGG
     * query last. The modes test and the flutter builder rely on that fifth position.
     */
    private static CADDBQuery[] getModesAnalysisCADDBQuery(String bcid, boolean isWingOnly){
    	
		List<CADDBQuery> caddbql = new ArrayList<CADDBQuery>();
		
    	CADDBQuery mode1CaddbQ = getStucturalNodalCADDBQuery(bcid, "1", null, (String) disciplineType.get("MODES"), isWingOnly);
    	caddbql.add(mode1CaddbQ);
    	
    	CADDBQuery mode2CaddbQ = getStucturalNodalCADDBQuery(bcid, "2", null, (String) disciplineType.get("MODES"),  isWingOnly);
    	caddbql.add(mode2CaddbQ);


    	CADDBQuery mode3CaddbQ = getStucturalNodalCADDBQuery(bcid, "3", null, (String) disciplineType.get("MODES"), isWingOnly);
    	caddbql.add(mode3CaddbQ);
    	
    	CADDBQuery mode4CaddbQ = getStucturalNodalCADDBQuery(bcid, "4", null, (String) disciplineType.get("MODES"), isWingOnly);
    	caddbql.add(mode4CaddbQ);

    	// The MGG query uses a separate constructor that takes format strings and the output name
    	// mgg.mat; its result table carries the "Output File URL" column read by the modes test.
    	CADDBQuery mggCaddbQ = new CADDBQuery("MGG", null, null, 1, "(4I8,A8) ",
                "(3I8)", "(5E16.9)", 1, "mgg.mat", "MGG Query",1);												  
    	caddbql.add(mggCaddbQ);
    	
    	CADDBQuery[] caddbqa = new CADDBQuery[caddbql.size()];
    	caddbql.toArray(caddbqa);
		return caddbqa;
	}

    /**
     * Builds steady aeroelastic queries for bcid and bcid+1. Nodal queries come first as
     * structural/aero pairs per bcid, then aero element loads per bcid.
     */
    private static CADDBQuery[] getStaticAeroElasticAnalysisCADDBQuery(String bcid, boolean isWingOnly, boolean getNodalQuery, boolean getElementQuery){  
    	 
		List<CADDBQuery> caddbql = new ArrayList<CADDBQuery>();
    	
		// A non-numeric bcid throws NumberFormatException here. Example: "2" gives bcidp1S "3", so
		// the pair covers bcids 2 and 3.
		Integer bcidp1 = (new Integer(bcid).intValue() + 1);
		String bcidp1S = bcidp1.toString();

		if(getNodalQuery){
	    	CADDBQuery structuralCaddbQ = getStucturalNodalCADDBQuery(bcid, "1", null, (String) disciplineType.get("SAERO"), isWingOnly);
	    	caddbql.add(structuralCaddbQ);
	    	
	    	// Steady aero nodal query plotted on the CP geometry with no mode filter.
	    	CADDBQuery aeroCaddbQ = getAerodynamicNodalCADDBQuery(bcid, "1", null, (String) disciplineType.get("SAERO"), 
	    						    CADDBConstants.PlotOnGeometry.STEADYAERODYNAMIC_CP, null, isWingOnly);
	    	caddbql.add(aeroCaddbQ);
	
	    	CADDBQuery structuralASCaddbQ = getStucturalNodalCADDBQuery(bcidp1S, "1", null, (String) disciplineType.get("SAERO"), isWingOnly);
	    	caddbql.add(structuralASCaddbQ);
	    	
	    	CADDBQuery aeroASCaddbQ = getAerodynamicNodalCADDBQuery(bcidp1S, "1", null, (String) disciplineType.get("SAERO"), 
	    						    CADDBConstants.PlotOnGeometry.STEADYAERODYNAMIC_CP, null, isWingOnly);
	    	caddbql.add(aeroASCaddbQ);
		}

		if(getElementQuery){
	    	// Aero element loads projecting LOADTYPE and PRESS after INTID, with three pressure
	    	// plot attributes.
	    	CADDBQuery caddbqsae = getAerodynamicElementCADDBQuery(bcid, "1", null, CADDBConstants.PlotOnGeometry.STEADYAERODYNAMIC, 
	                new String[]{"LOADTYPE", "PRESS"}, new String[]{"Applied_PRESS", "Rigid_PRESS", "Flex_PRESS"}, isWingOnly);
	    	caddbql.add(caddbqsae);
	
	    	CADDBQuery caddbqsae2 = getAerodynamicElementCADDBQuery(bcidp1S, "1", null, CADDBConstants.PlotOnGeometry.STEADYAERODYNAMIC, 
		            new String[]{"LOADTYPE", "PRESS"}, new String[]{"Applied_PRESS", "Rigid_PRESS", "Flex_PRESS"}, isWingOnly);
	    	caddbql.add(caddbqsae2);
		}
    	
    	CADDBQuery[] caddbqa = new CADDBQuery[caddbql.size()];
    	caddbql.toArray(caddbqa);
		return caddbqa;
	}
    
    /**
     * Builds an OAGRDDSP aero displacement query with an optional mode number and iteration
     * condition, plotted as a z-displacement contour on the given aero geometry.
     */
    private static CADDBQuery getAerodynamicNodalCADDBQuery(String bcid, String subcase, String niter,
            String disciplineType, CADDBConstants.PlotOnGeometry plotOnGeometry, String modeNum, boolean isWingOnly){  // niter: null adds no iteration condition, "-1" selects the max iteration
        List<String> caddbprjad = new ArrayList<String>();
        caddbprjad.add("INTID");
        caddbprjad.add("RDISP");
    	
        // Projects INTID and RDISP; unlike the structural builder there is no IDISP branch and the
        // plot data type is always RVECTOR.
        CADDBQuery cdbqd = new CADDBQuery("OAGRDDSP", caddbprjad, "aero dof displacements");
        cdbqd.recond("BCID", "EQ  ", bcid, "INT ");
        cdbqd.resetc("AND", "SUBCASE", "EQ  ", subcase, "INT ");
        cdbqd.resetc("AND", "DISC", "EQ  ", disciplineType, "INT ");
        // Only the flutter builder passes a mode number, which adds a MODENO condition before any
        // NITER condition.
        if(modeNum != null) cdbqd.resetc("AND", "MODENO", "EQ  ", modeNum, "INT ");
        if (niter != null && niter.equals("-1")) cdbqd.resetc("AND", "NITER","MAX ", niter, "INT ");
        if (niter != null && !niter.equals("-1")) cdbqd.resetc("AND", "NITER","EQ  ", niter, "INT ");
        
    	String deformedShapeScaleFactor = null;
    	StringBuffer viewSB = null;
    	// Wing-only aero plots use scale factor 15 against 10 for the structural ones; the full
    	// model uses 5 for both.
    	if(isWingOnly){
    		deformedShapeScaleFactor = "15.0";
    		viewSB = new StringBuffer();

            viewSB.append("RenderView1 = GetRenderView() \n");
            viewSB.append("RenderView1.CameraViewUp = [-0.15042087136806739, 0.49484689482135025, 0.85586220394555279] \n");
            viewSB.append("RenderView1.CameraPosition = [244.00782877241519, -177.21004127845029, 171.21029184590529] \n");
            viewSB.append("RenderView1.CameraClippingRange = [183.68520973841575, 541.66373567185235] \n");
            viewSB.append("RenderView1.CameraFocalPoint = [80.156501770019517, 69.099998474121108, -4.9931555443391958e-15] \n");
    	}
    	else{
    		deformedShapeScaleFactor = "5.0";
    		viewSB = new StringBuffer();

        	viewSB.append("RenderView1 = GetRenderView() \n");
        	viewSB.append("RenderView1.CameraViewUp = [0.53140757822174234, 0.25491753602788697, 0.80785087462598815] \n");
        	viewSB.append("RenderView1.CameraPosition = [-19.157601748916431, -111.27612734292816, 357.89109084826896] \n");
        	viewSB.append("RenderView1.CameraClippingRange = [1.2467110651366811, 1246.7110651366811] \n");
        	viewSB.append("RenderView1.CameraFocalPoint =[326.76450081856768, 59.176111300412337, 76.555885796494564] \n");
        	
        	viewSB.append("RenderView1 = GetRenderView() \n");
        	viewSB.append("RenderView1.CameraPosition = [-86.269955034062207, -157.08969894079084, 408.10783746147467] \n");
        	viewSB.append("RenderView1.CameraClippingRange = [1.3427191125913001, 1342.7191125913] \n");
        	viewSB.append("RenderView1.CameraFocalPoint =[338.73173211483169, 52.328804427588793, 62.457947171338304] \n");
    	}
 	    cdbqd.setPlot(new String[] {"RDISP"}, EngineeringConstants.PlotDataFormat.VTK, 
 	    		      plotOnGeometry, true);
        PlotQuery pq = new PlotQuery(null, null, null, "z-disp", "inches", EngineeringConstants.PlotType.CONTOUR,
        							 EngineeringConstants.PlotShape.DEFORMED, deformedShapeScaleFactor, EngineeringConstants.PlotEntityType.NODE, 
        							 EngineeringConstants.PlotDataType.RVECTOR, "2", "0", viewSB.toString());
        cdbqd.setPlotQuery(pq);
        return cdbqd;
    }

    /**
     * Builds an OAGRDLOD aero load query and a list-form PlotQuery with one entry per plot
     * attribute, each an undeformed element checkerboard.
     */
    private static CADDBQuery getAerodynamicElementCADDBQuery(String bcid, String subcase, String niter,
								CADDBConstants.PlotOnGeometry plotOnGeometry, String[] attrPrj, String[] plotAttr, boolean isWingOnly){
        List<String> caddbprjad = new ArrayList<String>();
        // INTID always comes first, ahead of the caller's projections.
        caddbprjad.add("INTID");
        for(int i=0; i<attrPrj.length; i++){
            caddbprjad.add(attrPrj[i]);
        }
        CADDBQuery cdbqd = new CADDBQuery("OAGRDLOD", caddbprjad, "aero dof loads");
        cdbqd.recond("BCID", "EQ  ", bcid, "INT ");
        cdbqd.resetc("AND", "SUBCASE", "EQ  ", subcase, "INT ");
        // The discipline is taken straight from the inherited disciplineType map, so every call
        // filters on SAERO whatever analysis requests it.
        cdbqd.resetc("AND", "DISC", "EQ  ", disciplineType.get("SAERO"), "INT ");
        if (niter != null && niter.equals("-1")) cdbqd.resetc("AND", "NITER","MAX ", niter, "INT ");
        if (niter != null && !niter.equals("-1")) cdbqd.resetc("AND", "NITER","EQ  ", niter, "INT ");
             
    	StringBuffer viewSB = null;
    	if(isWingOnly){
    		viewSB = new StringBuffer();
            viewSB.append("RenderView1 = GetRenderView() \n");
            viewSB.append("RenderView1.CameraViewUp = [-0.19946567710234767, 0.68317158969440839, 0.70248845022001394] \n");
            viewSB.append("RenderView1.CameraPosition = [160.64294285130902, -157.33375822969066, 243.06078191346899] \n");
            viewSB.append("RenderView1.CameraClippingRange = [209.24117302446098, 510.92555927402714] \n");
            viewSB.append("RenderView1.CameraFocalPoint = [80.156501770019517, 69.099998474121094, -7.1629283768523759e-17] \n");
    	}
    	else{
    		viewSB = new StringBuffer();

        	viewSB.append("RenderView1 = GetRenderView() \n");
        	viewSB.append("RenderView1.CameraViewUp = [0.53140757822174234, 0.25491753602788697, 0.80785087462598815] \n");
        	viewSB.append("RenderView1.CameraPosition = [-19.157601748916431, -111.27612734292816, 357.89109084826896] \n");
        	viewSB.append("RenderView1.CameraClippingRange = [1.2467110651366811, 1246.7110651366811] \n");
        	viewSB.append("RenderView1.CameraFocalPoint =[326.76450081856768, 59.176111300412337, 76.555885796494564] \n");
        	
        	viewSB.append("RenderView1 = GetRenderView() \n");
        	viewSB.append("RenderView1.CameraPosition = [-86.269955034062207, -157.08969894079084, 408.10783746147467] \n");
        	viewSB.append("RenderView1.CameraClippingRange = [1.3427191125913001, 1342.7191125913] \n");
        	viewSB.append("RenderView1.CameraFocalPoint =[338.73173211483169, 52.328804427588793, 62.457947171338304] \n");
    	}
 	    cdbqd.setPlot(plotAttr, EngineeringConstants.PlotDataFormat.VTK, 
 	    		      plotOnGeometry, true);
 	    // Every list below is parallel and fixed at three entries, position i describing plot
 	    // attribute i; all callers pass exactly three plot attributes.
 	    List<String> mainDataFileNames = operator.list(null, null, null);
		List<String> caseNames = operator.list(null, null, null);
		List<String> caseTitles = operator.list(null, null, null);
		// Passing the array as the varargs argument spreads its elements into the list.
		List<String> attributeNames = operator.list(plotAttr);
		List<String> attributeUnits = operator.list("psi", "psi", "psi");
		List<EngineeringConstants.PlotType> plotType = operator.list(EngineeringConstants.PlotType.CHECKERBOARD,
				EngineeringConstants.PlotType.CHECKERBOARD, EngineeringConstants.PlotType.CHECKERBOARD);
		List<EngineeringConstants.PlotShape> plotShape = operator.list(EngineeringConstants.PlotShape.NOTDEFORMED,
				EngineeringConstants.PlotShape.NOTDEFORMED, EngineeringConstants.PlotShape.NOTDEFORMED);
		List<String> scaleFactor = operator.list("1.0", "1.0", "1.0");
		List<EngineeringConstants.PlotEntityType> plotEntityType = operator.list(EngineeringConstants.PlotEntityType.ELEMENT,
				EngineeringConstants.PlotEntityType.ELEMENT, EngineeringConstants.PlotEntityType.ELEMENT);
		List<EngineeringConstants.PlotDataType> plotDataType = operator.list(EngineeringConstants.PlotDataType.RSCALAR,
				EngineeringConstants.PlotDataType.RSCALAR, EngineeringConstants.PlotDataType.RSCALAR);
		List<EngineeringConstants.PlotDataFormat> plotDataFormat = operator.list(EngineeringConstants.PlotDataFormat.VTK,
				EngineeringConstants.PlotDataFormat.VTK, EngineeringConstants.PlotDataFormat.VTK);
		// Columns 0, 1 and 2 map the three attributes to three consecutive columns, all at row 0.
		List<String> colNumberOfAttribute = operator.list("0", "1", "2");
		List<String> rowNumberOfAttribute = operator.list("0", "0", "0");
		// All three plots share the same camera text.
		List<String> plotView = operator.list(viewSB.toString(), viewSB.toString(), viewSB.toString());
		List<URL> nativeCommandsFile = operator.list(null, null, null);
		PlotQuery pq = new PlotQuery(mainDataFileNames, caseNames, caseTitles, attributeNames, attributeUnits,
									 plotType, plotShape, scaleFactor, plotEntityType, plotDataType, plotDataFormat,
									 colNumberOfAttribute, rowNumberOfAttribute, plotView, nativeCommandsFile);
 	    cdbqd.setPlotQuery(pq);
        return cdbqd;
    }

    /**
     * Flutter queries: the five modes queries under bcid, four unsteady aero nodal queries for
     * modes 1 to 4, then one structural nodal query in the flutter discipline.
     */
    private static CADDBQuery[] getFlutterAnalysisCADDBQuery(String bcid, boolean isWingOnly){
    	
		List<CADDBQuery> caddbql = new ArrayList<CADDBQuery>();
		
		

		CADDBQuery[] structModesCaddbQ = getModesAnalysisCADDBQuery(bcid, isWingOnly);
		caddbql.addAll(Arrays.asList(structModesCaddbQ));

    	// All four aero queries use subcase 1 and differ only in mode number, which adds the
    	// MODENO condition.
    	CADDBQuery usaeroM1CaddbQ = getAerodynamicNodalCADDBQuery(bcid, "1", null, (String) disciplineType.get("FLUTTER"), 
                CADDBConstants.PlotOnGeometry.UNSTEADYAERODYNAMIC_CP, "1", isWingOnly);
    	caddbql.add(usaeroM1CaddbQ);

    	CADDBQuery usaeroM2CaddbQ = getAerodynamicNodalCADDBQuery(bcid, "1", null, (String) disciplineType.get("FLUTTER"), 
                CADDBConstants.PlotOnGeometry.UNSTEADYAERODYNAMIC_CP, "2", isWingOnly);
    	caddbql.add(usaeroM2CaddbQ);

    	CADDBQuery usaeroM3CaddbQ = getAerodynamicNodalCADDBQuery(bcid, "1", null, (String) disciplineType.get("FLUTTER"), 
                CADDBConstants.PlotOnGeometry.UNSTEADYAERODYNAMIC_CP, "3", isWingOnly);
    	caddbql.add(usaeroM3CaddbQ);

    	CADDBQuery usaeroM4CaddbQ = getAerodynamicNodalCADDBQuery(bcid, "1", null, (String) disciplineType.get("FLUTTER"), 
                CADDBConstants.PlotOnGeometry.UNSTEADYAERODYNAMIC_CP, "4", isWingOnly);
    	caddbql.add(usaeroM4CaddbQ);

    	// Subcase 2 under the flutter discipline; the modes queries above use the MODES
    	// discipline.
    	CADDBQuery structFlutModeCaddbQ = getStucturalNodalCADDBQuery(bcid, "2", null, (String) disciplineType.get("FLUTTER"), isWingOnly);
    	caddbql.add(structFlutModeCaddbQ);
    	
    	CADDBQuery[] caddbqa = new CADDBQuery[caddbql.size()];
    	caddbql.toArray(caddbqa);
		return caddbqa;
	}
    
    /**
     * Combines statics with modes. The statics queries keep bcid 1 and the modes queries use bcid
     * 2, so the two analyses read different boundary conditions.
     */
    private static CADDBQuery[] getStaticsModesAnalysisCADDBQuery(boolean isWingOnly){
    	
		
		boolean getNodalQuery = true;
	    boolean getElementQuery = false;
		// Nodal statics only; the element query is built by the second call so it lands after the
		// modes queries.
		CADDBQuery[] staticAnalysisNodalCADDBQ = getStaticAnalysisCADDBQuery(isWingOnly, getNodalQuery, getElementQuery);
    	CADDBQuery[] modalAnalysisCADDQB = getModesAnalysisCADDBQuery("2", isWingOnly);
    	
    	getNodalQuery = false;
	    getElementQuery = true;
		CADDBQuery[] staticAnalysisElementCADDBQ = getStaticAnalysisCADDBQuery(isWingOnly, getNodalQuery, getElementQuery);
		
		List<CADDBQuery> staticsModesCQDDBQ = new ArrayList<CADDBQuery>();
		staticsModesCQDDBQ.addAll(Arrays.asList((staticAnalysisNodalCADDBQ)));
		staticsModesCQDDBQ.addAll(Arrays.asList((modalAnalysisCADDQB)));
		staticsModesCQDDBQ.addAll(Arrays.asList((staticAnalysisElementCADDBQ)));
		CADDBQuery[] caddbqa = new CADDBQuery[staticsModesCQDDBQ.size()];
    	staticsModesCQDDBQ.toArray(caddbqa);
		return caddbqa;
	}
    
    /**
     * Combines statics with steady aeroelastic queries under bcid 2, which the aero builder
     * extends to 3.
     */
    private static CADDBQuery[] getStaticsSAeroAnalysisCADDBQuery(boolean isWingOnly){
    	
		
		boolean getNodalQuery = true;
	    boolean getElementQuery = false;
		CADDBQuery[] staticsAnalysisNodalCADDBQ = getStaticAnalysisCADDBQuery(isWingOnly, getNodalQuery, getElementQuery);
    	// Nodal-only aero call gives four queries, and the element-only call below gives the two
    	// load queries.
    	CADDBQuery[] staticsAeroelasticAnalysisNodalCADDQB = getStaticAeroElasticAnalysisCADDBQuery("2", isWingOnly, getNodalQuery, getElementQuery);
    	
    	getNodalQuery = false;
	    getElementQuery = true;
		CADDBQuery[] staticsAnalysisElementCADDBQ = getStaticAnalysisCADDBQuery(isWingOnly, getNodalQuery, getElementQuery);
		CADDBQuery[] staticsAeroelasticAnalysisElementCADDQB = getStaticAeroElasticAnalysisCADDBQuery("2", isWingOnly, getNodalQuery, getElementQuery);
		
		
		// Order: statics nodal, aero nodal, statics element, aero element.
		List<CADDBQuery> staticSAeroCQDDBQ = new ArrayList<CADDBQuery>();
		staticSAeroCQDDBQ.addAll(Arrays.asList((staticsAnalysisNodalCADDBQ)));
		staticSAeroCQDDBQ.addAll(Arrays.asList((staticsAeroelasticAnalysisNodalCADDQB)));
		staticSAeroCQDDBQ.addAll(Arrays.asList((staticsAnalysisElementCADDBQ)));
		staticSAeroCQDDBQ.addAll(Arrays.asList((staticsAeroelasticAnalysisElementCADDQB)));
		CADDBQuery[] caddbqa = new CADDBQuery[staticSAeroCQDDBQ.size()];
    	staticSAeroCQDDBQ.toArray(caddbqa);
		return caddbqa;
	}
    

    /**
     * Combines statics with flutter queries built under bcid 2, placing the ten flutter queries
     * between the nodal and element statics queries.
     */
    private static CADDBQuery[] getStaticsFlutterAnalysisCADDBQuery(boolean isWingOnly){
    	
		
    	boolean getNodalQuery = true;
	    boolean getElementQuery = false;
		CADDBQuery[] staticsAnalysisNodalCADDBQ = getStaticAnalysisCADDBQuery(isWingOnly, getNodalQuery, getElementQuery);
    	CADDBQuery[] flutterAnalysisCADDBQ = getFlutterAnalysisCADDBQuery("2", isWingOnly);
    	
    	getNodalQuery = false;
	    getElementQuery = true;
		CADDBQuery[] staticsAnalysisElementCADDBQ = getStaticAnalysisCADDBQuery(isWingOnly, getNodalQuery, getElementQuery);
		
		List<CADDBQuery> staticsFlutterCQDDBQ = new ArrayList<CADDBQuery>();
		staticsFlutterCQDDBQ.addAll(Arrays.asList((staticsAnalysisNodalCADDBQ)));
		staticsFlutterCQDDBQ.addAll(Arrays.asList((flutterAnalysisCADDBQ)));
		staticsFlutterCQDDBQ.addAll(Arrays.asList((staticsAnalysisElementCADDBQ)));
		CADDBQuery[] caddbqa = new CADDBQuery[staticsFlutterCQDDBQ.size()];
    	staticsFlutterCQDDBQ.toArray(caddbqa);
		return caddbqa;
	}
    
    /**
     * Trim optimization queries. All except the mass query select the max iteration through NITER
     * MAX "-1" as their first condition, and the mass query adds bcid 1 after it.
     */
    private static CADDBQuery[] getTrimOptiCADDBQuery(){
		List<CADDBQuery> caddbql = new ArrayList<CADDBQuery>();
    	List<String> caddbprj2 = new ArrayList<String>();
		caddbprj2.add("MX");
		// OGPWG projecting MX; the O1 test reads its first cell.
		CADDBQuery cadbw = new CADDBQuery("OGPWG   ", caddbprj2, "Mass");
		cadbw.recond("NITER", "MAX ", "-1", "INT ");
		cadbw.resetc("AND", "BCID", "EQ  ", "1", "INT ");
    	caddbql.add(cadbw);
    	
    	List<String> caddbprj3 = new ArrayList<String>();
    	List<String> sortAttrList1 = new ArrayList<String>();
    	sortAttrList1.add("CVAL");
    	List<String> sortTypeList1 = new ArrayList<String>();
    	sortTypeList1.add("DES");
		caddbprj3.add("EID");
		caddbprj3.add("CVAL");
		caddbprj3.add("BCID");
		caddbprj3.add("NITER");
		caddbprj3.add("VSCON");
		// CONST with CTYPE 4, sorted descending on CVAL, so the first row is the largest
		// constraint value.
		CADDBQuery cadbc = new CADDBQuery("CONST   ", caddbprj3, "MAXMISES");
		cadbc.recond("NITER", "MAX ", "-1", "INT ");
		cadbc.resetc("AND","CTYPE","EQ  ","4","INT ");
		// The sort takes a name, then a type list and an attribute list paired by position: "DES"
		// goes with "CVAL".
		cadbc.setSort("VMDesc", sortTypeList1, sortAttrList1);
    	caddbql.add(cadbc);
    	
    	List<String> caddbprja = new ArrayList<String>();
		caddbprja.add("ACID");
		CADDBQuery cdbq0 = new CADDBQuery("MOMENTS ", caddbprja,"MOMENTS COMPUTATION");
		cdbq0.recond("CAERO6","EQ  ","10001","INT ");
		cdbq0.resetc("AND","BCID","EQ  ","1","INT ");
		cdbq0.resetc("AND","SUBCASE","EQ  ","1","INT ");
		cdbq0.resetc("AND","GRIDID","EQ  ","1","INT ");
    	
    	List<String> caddbprjad = new ArrayList<String>();
		caddbprjad.add("GRIDID");
		caddbprjad.add("RDISP");
		// Max-iteration displacements for bcid 1, subcase 1, plotted like the full-model
		// structural nodal query with scale factor 10.
		CADDBQuery cdbqd = new CADDBQuery("OGRIDDSP", caddbprjad,"9g displacements");
		cdbqd.recond("NITER", "MAX ", "-1", "INT ");
		cdbqd.resetc("AND","BCID","EQ  ","1","INT ");
		cdbqd.resetc("AND","SUBCASE","EQ  ","1","INT ");
		// This query set always uses the full-model camera; it takes no wing-only flag.
		StringBuffer viewSB = null;
		viewSB = new StringBuffer();

    	viewSB.append("RenderView1 = GetRenderView() \n");
    	viewSB.append("RenderView1.CameraViewUp = [0.53140757822174234, 0.25491753602788697, 0.80785087462598815] \n");
    	viewSB.append("RenderView1.CameraPosition = [-19.157601748916431, -111.27612734292816, 357.89109084826896] \n");
    	viewSB.append("RenderView1.CameraClippingRange = [1.2467110651366811, 1246.7110651366811] \n");
    	viewSB.append("RenderView1.CameraFocalPoint =[326.76450081856768, 59.176111300412337, 76.555885796494564] \n");
    	
    	viewSB.append("RenderView1 = GetRenderView() \n");
    	viewSB.append("RenderView1.CameraPosition = [-86.269955034062207, -157.08969894079084, 408.10783746147467] \n");
    	viewSB.append("RenderView1.CameraClippingRange = [1.3427191125913001, 1342.7191125913] \n");
    	viewSB.append("RenderView1.CameraFocalPoint =[338.73173211483169, 52.328804427588793, 62.457947171338304] \n");
 	    cdbqd.setPlot(new String[] {"RDISP"}, EngineeringConstants.PlotDataFormat.VTK, 
 	    		      CADDBConstants.PlotOnGeometry.STRUCTURAL, true);
        PlotQuery pq = new PlotQuery(null, null, null, "z-disp", "inches", EngineeringConstants.PlotType.CONTOUR,
				 				     EngineeringConstants.PlotShape.DEFORMED, "10.0", EngineeringConstants.PlotEntityType.NODE, 
				 				     EngineeringConstants.PlotDataType.RVECTOR, "2", "0", viewSB.toString());
 	    cdbqd.setPlotQuery(pq);
    	caddbql.add(cdbqd);
    	
    	List<String> sortAttrList2 = new ArrayList<String>();
    	sortAttrList2.add("EID");
    	List<String> sortTypeList2 = new ArrayList<String>();
    	sortTypeList2.add("ASC");
    	List<String> caddbprjq5 = new ArrayList<String>(); 
		caddbprjq5.add("ETYPE");
		caddbprjq5.add("EID");
		caddbprjq5.add("T");
		// Element thickness T for QUAD4 rows at the max iteration, plotted as an undeformed
		// checkerboard.
		CADDBQuery cdbqdq5 = new CADDBQuery("OLOCALDV", caddbprjq5,"9g dv opti values");
		cdbqdq5.recond("NITER", "MAX ", "-1", "INT ");
		// A string-valued condition uses the "STR " type code in place of "INT ".
		cdbqdq5.resetc("AND","ETYPE","EQ  ","QUAD4","STR ");
        cdbqdq5.setPlot(new String[] {"T"}, EngineeringConstants.PlotDataFormat.VTK, 
 	    		        CADDBConstants.PlotOnGeometry.STRUCTURAL, true);
        PlotQuery pq3 = new PlotQuery(null, null, null, "Thickness", "inches", EngineeringConstants.PlotType.CHECKERBOARD,
        							  EngineeringConstants.PlotShape.NOTDEFORMED, "1.0", EngineeringConstants.PlotEntityType.ELEMENT, 
        							  EngineeringConstants.PlotDataType.RSCALAR, "0", "0", viewSB.toString());
        cdbqdq5.setPlotQuery(pq3);
		cdbqdq5.setSort("EID Desc", sortTypeList2, sortAttrList2);
    	caddbql.add(cdbqdq5);
    	
    	
		List<String> caddbprjq6 = new ArrayList<String>();
		caddbprjq6.add("ETYPE");
		caddbprjq6.add("EID");
		caddbprjq6.add("CVAL");
		// QUAD4 constraint values for bcid 1 at the max iteration, plotted on the structural
		// geometry as element scalars.
		CADDBQuery cdbqdq6 = new CADDBQuery("CONST", caddbprjq6,"9g dv opti values");
		cdbqdq6.recond("NITER", "MAX ", "-1", "INT ");
		cdbqdq6.resetc("AND","BCID","EQ  ","1","INT ");
		cdbqdq6.resetc("AND","ETYPE","EQ  ","QUAD4","STR ");
        cdbqdq6.setPlot(new String[] {"CVAL"}, EngineeringConstants.PlotDataFormat.VTK, 
 	    		        CADDBConstants.PlotOnGeometry.STRUCTURAL, true);
        PlotQuery pq4 = new PlotQuery(null, null, null, "Constraint Value", " ", EngineeringConstants.PlotType.CHECKERBOARD, 
        							  EngineeringConstants.PlotShape.NOTDEFORMED, "1.0", EngineeringConstants.PlotEntityType.ELEMENT, 
        							  EngineeringConstants.PlotDataType.RSCALAR, "0", "0", viewSB.toString());
        cdbqdq6.setPlotQuery(pq4);
		cdbqdq6.setSort("EID Desc", sortTypeList2, sortAttrList1);
    	caddbql.add(cdbqdq6);
    	
    	CADDBQuery[] caddbqa = new CADDBQuery[caddbql.size()];
    	caddbql.toArray(caddbqa);
		return caddbqa;
	}

	/**
	 * Copies the junit input files of a test case to the scratch dir and sets the
	 * input URL fields and the database password. The file names are read from the
	 * tester properties.
	 * 
	 * @param pathID Identifies the test case whose input files are copied
	 */
	private void copyJunitFilesandCreateURLs(File junitDataDir, File scratchDir, String pathID) {

		//Get urlbase
		String urlBase = getWebsterUrl();
		logger.info("urlbase = " + urlBase);

		// Keys are the base name plus the case suffix, for example requestor.caddb.input.pathO1
		// for case O1.
		String inputDirName = getProperty("requestor.caddb.input.path" + pathID);
		logger.info("requestor.caddb.input.path" + pathID + ">" + inputDirName + "<");
		String junitCaseInputDir = junitDataDir + File.separator + inputDirName;
		dbPW = getProperty("requestor.caddbPW" + pathID);
		
		// A failure in any copy stops the case with an exception that names it, rather than
		// leaving the later URL fields null.
		try {
				// IDX Input File
			String inputIDXName = getProperty("requestor.caddbIDX.inputfile" + pathID);
			// IDX and D01 are copied without a null check, so their properties must exist for
			// every case; a missing one fails inside the try.
			File inputIDXfile = new File(junitCaseInputDir, inputIDXName);
			File inputIDXScratchfile = new File(scratchDir, inputIDXName);
			GenericUtil.copyFile(inputIDXfile, inputIDXScratchfile);
			// The provider receives the scratch copy's URL rather than the junit data path.
			idxInputURL = getScratchURL(inputIDXScratchfile);
				// D01 Input File
			String inputD01Name = getProperty("requestor.caddbD01.inputfile" + pathID);
			File inputD01file = new File(junitCaseInputDir, inputD01Name);
			File inputD01Scratchfile = new File(scratchDir, inputD01Name);
			GenericUtil.copyFile(inputD01file, inputD01Scratchfile);
			d01InputURL = getScratchURL(inputD01Scratchfile);
			
				// EnSight 6 Input Case File
			String ens6CasefileName = getProperty("requestor.ensight6.case.file" + pathID);
			// Optional files are copied only when their property is set; otherwise the matching
			// URL field is left unchanged.
			if(ens6CasefileName != null){
				File ens6Casefile = new File(junitCaseInputDir, ens6CasefileName);
				File ens6CaseScratchfile = new File(scratchDir, ens6CasefileName);
				GenericUtil.copyFile(ens6Casefile, ens6CaseScratchfile);
				ens6CaseURL = getScratchURL(ens6CaseScratchfile);
			}
			
				// EnSight 6 Input Geom File
		    String ens6GeomfileName = getProperty("requestor.ensight6.geom.file" + pathID);
		    if(ens6GeomfileName != null){
			    File ens6Geomfile = new File(junitCaseInputDir, ens6GeomfileName);
			    File ens6GeomScratchfile = new File(scratchDir, ens6GeomfileName);
			    GenericUtil.copyFile(ens6Geomfile, ens6GeomScratchfile);
			    ens6GeomURL = getScratchURL(ens6GeomScratchfile);
		    }
			
					// VTK Input Structural Model File
			    String vtkStrucModelfileName = getProperty("requestor.vtk.structuralModelFile" + pathID);
			    if(vtkStrucModelfileName != null){
				    File vtkStrucModelfile = new File(junitCaseInputDir, vtkStrucModelfileName);
				    File vtkStrucModelScratchfile = new File(scratchDir, vtkStrucModelfileName);
				    GenericUtil.copyFile(vtkStrucModelfile, vtkStrucModelScratchfile);
				    vtkStrucMURL = getScratchURL(vtkStrucModelScratchfile);
			    }
			    
					// VTK Steady Aerodynamic Model File
			    String vtkSteadyAeroModelfileName = getProperty("requestor.vtk.steadyAeroFile" + pathID);
			    if(vtkSteadyAeroModelfileName != null){
				    File vtkSteadyAeroModelfile = new File(junitCaseInputDir, vtkSteadyAeroModelfileName);
				    File vtkSteadyAeroModelScratchfile = new File(scratchDir, vtkSteadyAeroModelfileName);
				    GenericUtil.copyFile(vtkSteadyAeroModelfile, vtkSteadyAeroModelScratchfile);
				    vtkSaeroMURL = getScratchURL(vtkSteadyAeroModelScratchfile);
			    }
			    
					// VTK Steady Aero CP Model File
			    String vtkSteadyCPAeroModelfileName = getProperty("requestor.vtk.steadyCPAeroFile" + pathID);
			    if(vtkSteadyCPAeroModelfileName != null){
				    File vtkSteadyCPAeroModelfile = new File(junitCaseInputDir, vtkSteadyCPAeroModelfileName);
				    File vtkSteadyCPAeroModelScratchfile = new File(scratchDir, vtkSteadyCPAeroModelfileName);
				    GenericUtil.copyFile(vtkSteadyCPAeroModelfile, vtkSteadyCPAeroModelScratchfile);
				    vtkSaeroCPMURL = getScratchURL(vtkSteadyCPAeroModelScratchfile);
			    }
			    
					// VTK Unsteady Aerodynamic Model File
			    String vtkUsteadyAeroModelfileName = getProperty("requestor.vtk.unsteadyAeroFile" + pathID);
			    if(vtkUsteadyAeroModelfileName != null){
				    File vtkUsteadyAeroModelfile = new File(junitCaseInputDir, vtkUsteadyAeroModelfileName);
				    File vtkUsteadyAeroModelScratchfile = new File(scratchDir, vtkUsteadyAeroModelfileName);
				    GenericUtil.copyFile(vtkUsteadyAeroModelfile, vtkUsteadyAeroModelScratchfile);
				    vtkUsaeroMURL = getScratchURL(vtkUsteadyAeroModelScratchfile);
			    }
			    
					// VTK Unsteady Aero CP Model File
			    String vtkUsteadyCPAeroModelfileName = getProperty("requestor.vtk.unsteadyCPAeroFile" + pathID);
			    if(vtkUsteadyCPAeroModelfileName != null){
				    File vtkUsteadyCPAeroModelfile = new File(junitCaseInputDir, vtkUsteadyCPAeroModelfileName);
				    File vtkUsteadyCPAeroModelScratchfile = new File(scratchDir, vtkUsteadyCPAeroModelfileName);
				    GenericUtil.copyFile(vtkUsteadyCPAeroModelfile, vtkUsteadyCPAeroModelScratchfile);
				    vtkUsaeroCPMURL = getScratchURL(vtkUsteadyCPAeroModelScratchfile);
			    }
			    
		} catch (Exception e) {
			throw new IllegalStateException("junit input files of case " + pathID + " could not be copied", e);
		}
	}
	
	/**
	 * Deletes the local scratch dir, then the provider's scratch dir if the returned context
	 * reports one under its marker.
	 */
	private void cleanUpScracthInfo(File scratchDir, Context rContext) throws ContextException{
		GenericUtil.deleteFilesAndSubDirs(scratchDir);
		// delete only removes an empty dir, so the contents are cleared first.
		scratchDir.delete();
		// The provider path is deleted through the local file system, so this reaches it only when
		// the path resolves on the tester's machine.
		if (Contexts.hasMarkedValue(rContext,"dnt|provider|object|scratchDir")){
			File prvScratchDir = null;
			Object scratchDiro = rContext.getMarkedValues("dnt|provider|object|scratchDir").get(0);
			// The marker value may be a path string or a File; both end up as a File before
			// deletion.
			if (scratchDiro instanceof String)
				prvScratchDir = new File((String)scratchDiro);
			else
				prvScratchDir =  (File)rContext.getMarkedValues("dnt|provider|object|scratchDir").get(0);
			GenericUtil.deleteFilesAndSubDirs(prvScratchDir);
			prvScratchDir.delete();
		}
		
	}
}
