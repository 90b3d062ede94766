package engineering.provider.caddb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import engineering.core.EngineeringConstants.PlotDataFormat;
import engineering.plotting.PlotQuery;
import sorcer.vfe.util.Table;

/**
 * A query on a CADDB database: either a relation query (an entity, its projected attributes,
 * conditions, an optional sort and plot) or a matrix query that writes a matrix to a file. It only
 * records what it is given; the CADDB provider runs it and sets its result table.
 */
public class CADDBQuery implements Serializable {

	private static final long serialVersionUID = 1L;

	/** One condition term: "attribute operator value", typed by type, joined by conjunction. */
	public static class Condition implements Serializable {

		private static final long serialVersionUID = 1L;

		public final String conjunction;
		public final String attribute;
		public final String operator;
		public final String value;
		public final String type;

		Condition(String conjunction, String attribute, String operator, String value, String type) {
			this.conjunction = conjunction;
			this.attribute = attribute;
			this.operator = operator;
			this.value = value;
			this.type = type;
		}
	}

	private final String entityName;
	private final List<String> projectedAttributes;
	private final String description;
	private final List<Condition> conditions = new ArrayList<Condition>();

	private List<String> sortTypes;
	private List<String> sortAttributes;
	private String sortName;

	private String[] plotAttributes;
	private PlotDataFormat plotDataFormat;
	private CADDBConstants.PlotOnGeometry plotOnGeometry;
	private boolean plot;
	private PlotQuery plotQuery;

	private boolean matrixQuery;
	private String headerFormat;
	private String columnFormat;
	private String valueFormat;
	private String outputFileName;
	// recorded as given; the provider does not read them
	private Object conditionsSlot;
	private int firstOption;
	private int secondOption;
	private int thirdOption;

	private Table queryResultTable;

	public CADDBQuery(String entityName, List<String> projectedAttributes, String description) {
		this.entityName = entityName;
		this.projectedAttributes = projectedAttributes;
		this.description = description;
	}

	/**
	 * A matrix query: writes matrix entityName to outputFileName with a header record in
	 * headerFormat, a record in columnFormat for each column with non-zero terms, and those terms
	 * in valueFormat.
	 */
	public CADDBQuery(String entityName, List<String> projectedAttributes, Object conditionsSlot, int firstOption,
			String headerFormat, String columnFormat, String valueFormat, int secondOption, String outputFileName,
			String description, int thirdOption) {
		this(entityName, projectedAttributes, description);
		this.matrixQuery = true;
		this.conditionsSlot = conditionsSlot;
		this.firstOption = firstOption;
		this.headerFormat = headerFormat;
		this.columnFormat = columnFormat;
		this.valueFormat = valueFormat;
		this.secondOption = secondOption;
		this.outputFileName = outputFileName;
		this.thirdOption = thirdOption;
	}

	/** Starts the condition list with its first term. */
	public void recond(String attribute, String operator, String value, String type) {
		conditions.clear();
		conditions.add(new Condition(null, attribute, operator, value, type));
	}

	/** Appends a term to the condition list. */
	public void resetc(String conjunction, String attribute, String operator, String value, String type) {
		conditions.add(new Condition(conjunction, attribute, operator, value, type));
	}

	/** Sorts on sortAttributes, each in the direction of its sort type: "ASC" or "DES". */
	public void setSort(String sortName, List<String> sortTypes, List<String> sortAttributes) {
		this.sortName = sortName;
		this.sortTypes = sortTypes;
		this.sortAttributes = sortAttributes;
	}

	public void setPlot(String[] plotAttributes, PlotDataFormat plotDataFormat,
			CADDBConstants.PlotOnGeometry plotOnGeometry, boolean plot) {
		this.plotAttributes = plotAttributes;
		this.plotDataFormat = plotDataFormat;
		this.plotOnGeometry = plotOnGeometry;
		this.plot = plot;
	}

	public void setPlotQuery(PlotQuery plotQuery) {
		this.plotQuery = plotQuery;
	}

	public Table getQueryResultTable() {
		return queryResultTable;
	}

	public void setQueryResultTable(Table queryResultTable) {
		this.queryResultTable = queryResultTable;
	}

	public String getEntityName() {
		return entityName;
	}

	public List<String> getProjectedAttributes() {
		return projectedAttributes;
	}

	public List<Condition> getConditions() {
		return conditions;
	}

	public List<String> getSortTypes() {
		return sortTypes;
	}

	public List<String> getSortAttributes() {
		return sortAttributes;
	}

	/** Whether the results are to be plotted. */
	public boolean isPlot() {
		return plot && plotQuery != null;
	}

	public String[] getPlotAttributes() {
		return plotAttributes;
	}

	public PlotQuery getPlotQuery() {
		return plotQuery;
	}

	public boolean isMatrixQuery() {
		return matrixQuery;
	}

	public String getHeaderFormat() {
		return headerFormat;
	}

	public String getColumnFormat() {
		return columnFormat;
	}

	public String getValueFormat() {
		return valueFormat;
	}

	public String getOutputFileName() {
		return outputFileName;
	}

	public String toString() {
		return entityName + " (" + description + ")";
	}
}
