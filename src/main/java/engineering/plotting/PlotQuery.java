/*
 * Holds the plot settings of a query result as parallel lists, where entry i of every list belongs
 * to the i-th plotted attribute. The one-attribute constructor wraps each argument in a singleton
 * list and passes them to the list constructor, with a null entry for the data format and the
 * native commands file. The list constructor keeps the given lists themselves, so the caller and
 * this object share them. Only the attribute names, entity types, data types and column numbers
 * have getters, and the CADDB provider reads them by the same index to choose and name each
 * EnSight variable file.
 */
package engineering.plotting;

import java.io.Serializable;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import engineering.core.EngineeringConstants.PlotDataFormat;
import engineering.core.EngineeringConstants.PlotDataType;
import engineering.core.EngineeringConstants.PlotEntityType;
import engineering.core.EngineeringConstants.PlotShape;
import engineering.core.EngineeringConstants.PlotType;

/**
 * How to plot one or more attributes of a query result: entry i of each list describes the i-th
 * plotted attribute.
 */
public class PlotQuery implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<String> mainDataFileNames;
	private final List<String> caseNames;
	private final List<String> caseTitles;
	private final List<String> attributeNames;
	private final List<String> attributeUnits;
	private final List<PlotType> plotType;
	private final List<PlotShape> plotShape;
	private final List<String> scaleFactor;
	private final List<PlotEntityType> plotEntityType;
	private final List<PlotDataType> plotDataType;
	private final List<PlotDataFormat> plotDataFormat;
	/**
	 * Decimal strings; each is parsed as an index into an array value, so a non-numeric entry
	 * makes the plot fail.
	 */
	private final List<String> colNumberOfAttribute;
	private final List<String> rowNumberOfAttribute;
	private final List<String> plotView;
	private final List<URL> nativeCommandsFile;

	/**
	 * A plot of one attribute; its values are kept as one-element lists.
	 */
	public PlotQuery(String mainDataFileName, String caseName, String caseTitle, String attributeName,
			String attributeUnit, PlotType plotType, PlotShape plotShape, String scaleFactor,
			PlotEntityType plotEntityType, PlotDataType plotDataType, String colNumberOfAttribute,
			String rowNumberOfAttribute, String plotView) {
		// Singleton lists cannot be changed or added to; the explicit type witnesses are needed
		// because a bare null gives no element type.
		this(Collections.singletonList(mainDataFileName), Collections.singletonList(caseName),
				Collections.singletonList(caseTitle), Collections.singletonList(attributeName),
				Collections.singletonList(attributeUnit), Collections.singletonList(plotType),
				Collections.singletonList(plotShape), Collections.singletonList(scaleFactor),
				Collections.singletonList(plotEntityType), Collections.singletonList(plotDataType),
				Collections.<PlotDataFormat>singletonList(null), Collections.singletonList(colNumberOfAttribute),
				Collections.singletonList(rowNumberOfAttribute), Collections.singletonList(plotView),
				Collections.<URL>singletonList(null));
	}

	/**
	 * Every list that the provider reads must have at least as many entries as attributeNames,
	 * since it indexes each one by the attribute's position; a shorter list ends in an
	 * IndexOutOfBoundsException.
	 */
	public PlotQuery(List<String> mainDataFileNames, List<String> caseNames, List<String> caseTitles,
			List<String> attributeNames, List<String> attributeUnits, List<PlotType> plotType,
			List<PlotShape> plotShape, List<String> scaleFactor, List<PlotEntityType> plotEntityType,
			List<PlotDataType> plotDataType, List<PlotDataFormat> plotDataFormat, List<String> colNumberOfAttribute,
			List<String> rowNumberOfAttribute, List<String> plotView, List<URL> nativeCommandsFile) {
		this.mainDataFileNames = mainDataFileNames;
		this.caseNames = caseNames;
		this.caseTitles = caseTitles;
		this.attributeNames = attributeNames;
		this.attributeUnits = attributeUnits;
		this.plotType = plotType;
		this.plotShape = plotShape;
		this.scaleFactor = scaleFactor;
		this.plotEntityType = plotEntityType;
		this.plotDataType = plotDataType;
		this.plotDataFormat = plotDataFormat;
		this.colNumberOfAttribute = colNumberOfAttribute;
		this.rowNumberOfAttribute = rowNumberOfAttribute;
		this.plotView = plotView;
		this.nativeCommandsFile = nativeCommandsFile;
	}

	/**
	 * Its size sets how many variable files the provider writes for the query, one for each entry.
	 */
	public List<String> getAttributeNames() {
		return attributeNames;
	}

	public List<PlotEntityType> getPlotEntityType() {
		return plotEntityType;
	}

	public List<PlotDataType> getPlotDataType() {
		return plotDataType;
	}

	/** The element of an array value that is plotted. */
	public List<String> getColNumberOfAttribute() {
		// Only element plots read the term; in the test, "1" picks STRESS's second term, 2.5.
		return colNumberOfAttribute;
	}
}
