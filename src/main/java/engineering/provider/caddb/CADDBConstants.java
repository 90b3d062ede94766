package engineering.provider.caddb;

import java.util.Map;

/**
 * Constants of CADDB queries.
 */
public interface CADDBConstants {

	/**
	 * The DISC code of each analysis discipline in the database. FLUTTER is the one discipline
	 * whose results are complex.
	 */
	Map<String, String> disciplineType = Map.of("STATICS", "1", "MODES", "2", "SAERO", "3", "FLUTTER", "4");

	enum ElementOutputEntityNames { EOQDMM1 }

	enum PlotOnGeometry { STRUCTURAL, STEADYAERODYNAMIC, STEADYAERODYNAMIC_CP, UNSTEADYAERODYNAMIC_CP }
}
