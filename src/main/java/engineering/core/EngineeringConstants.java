package engineering.core;

/**
 * Constants that describe how engineering results are plotted.
 */
public interface EngineeringConstants {

	enum PlotDataType { RVECTOR, COMPLEXVECTOR, RSCALAR }

	enum PlotType { CONTOUR, CHECKERBOARD }

	enum PlotShape { DEFORMED, NOTDEFORMED }

	enum PlotEntityType { NODE, ELEMENT }

	enum PlotDataFormat { VTK }
}
