package com.dorlavik.image;

import tornetro.APlugin;
import tornetro.lib.AArrays;
import tornetro.lib.AImage;

/**
 * Particles analysis plugin.
 */
public class Particles 
	implements APlugin 
{
	
	/**
	 * Relation codes select the comparison in filterParticlesByValue. Any other value hits the
	 * default branch and leaves every filter entry 0.
	 */
	public static final int RELATION_LESS_THAN 				= 0;
	public static final int RELATION_LESS_THAN_OR_EQUAL_TO 	= 1;
	public static final int RELATION_GREATER_THAN 			= 2;
	public static final int RELATION_GREATER_THAN_OR_EQUAL_TO = 3;

//// Special functions


	/** Get the largest particle */
	public static AImage getLargestParticle(AImage image, int connectivity, int model) {
		// A null image gives a null result instead of an exception.
		if (image == null)
			return null;

		// Compute the areas of all particles
		float[] areas = image.measureAreas(connectivity, model);
		// With no measured particles, a copy of the input is returned and nothing is filtered.
		if (areas == null || areas.length == 0)
			return image.copy();

		// Find the maximum area
		float amax = AArrays.max(areas);

		// Create a filter, and use it to filter the particles
		byte[] filter = new byte[areas.length];
		for (int i = 0; i < areas.length; i++) {
			// Every particle whose area equals the maximum is kept, so ties keep several
			// particles; areas {5, 9, 9} give the filter {0, 1, 1}. Exact float equality holds
			// because amax is taken from this same array.
			filter[i] = (byte) (areas[i] == amax ? 1 : 0);
		}
		return image.filterParticles(filter, connectivity, model);
	} 
	

	/** Filter Particles by a criterion specified in the parameter array */
	public static AImage filterParticlesByValue(AImage image, float[] param, int relation, float paramThreshold, int connectivity, int model) {
		// A null or empty parameter array returns an unfiltered copy of the image.
		if (param == null || param.length == 0)
			return image.copy();

		// Create a filter, and use it to filter the particles
		int len = param.length;
		// Entry i of the filter belongs to particle i, so param must list particles in the order
		// filterParticles uses. A 1 keeps the particle and a 0 drops it.
		byte[] filterArray = new byte[len];

		switch (relation) {
			case RELATION_LESS_THAN_OR_EQUAL_TO:
				// The loop runs from the last index down to 0. Entries are independent, so the
				// direction does not matter.
				while (len > 0) {
					len--;
					filterArray[len] = (byte) (param[len] <= paramThreshold ? 1 : 0);
				}
				break;
			case RELATION_GREATER_THAN:
				while (len > 0) {
					len--;
					filterArray[len] = (byte) (param[len] > paramThreshold ? 1 : 0);
				}
				break;
			case RELATION_GREATER_THAN_OR_EQUAL_TO:
				while (len > 0) {
					len--;
					filterArray[len] = (byte) (param[len] >= paramThreshold ? 1 : 0);
				}
				break;
			case RELATION_LESS_THAN:
					while (len > 0) {
						len--;
						filterArray[len] = (byte) (param[len] < paramThreshold ? 1 : 0);
					}
				break;
			default:
				break;
		}
		return image.filterParticles(filterArray, connectivity, model);
	} 

	/** Filter Particles by a criterion specified in the parameter array */
	public static AImage filterParticlesByValue(AImage image, int[] param, int relation, int paramThreshold, int connectivity, int model) {
		// Integer counterpart of the float overload, with the same relation codes and the same
		// empty-input rule.
		if (param == null || param.length == 0)
			return image.copy();

		// Create a filter, and use it to filter the particles
		int len = param.length;
		byte[] filterArray = new byte[len];

		switch (relation) {
			case RELATION_LESS_THAN_OR_EQUAL_TO:
				while (len > 0) {
					len--;
					filterArray[len] = (byte) (param[len] <= paramThreshold ? 1 : 0);
				}
				break;
			case RELATION_GREATER_THAN:
				while (len > 0) {
					len--;
					filterArray[len] = (byte) (param[len] > paramThreshold ? 1 : 0);
				}
				break;
			case RELATION_GREATER_THAN_OR_EQUAL_TO:
				while (len > 0) {
					len--;
					filterArray[len] = (byte) (param[len] >= paramThreshold ? 1 : 0);
				}
				break;
			case RELATION_LESS_THAN:
					while (len > 0) {
						len--;
						filterArray[len] = (byte) (param[len] < paramThreshold ? 1 : 0);
					}
				break;
			default:
				break;
		}
		return image.filterParticles(filterArray, connectivity, model);
	} 


//// Filter and Measure functions


	/** Filter particles by the area in scalebar units */
	public static AImage filterByAreaValue(AImage image, int relation, float threshold, int scaleUnit, int connectivity, int model) {
		// The scale unit is changed only on a copy, so the caller's image keeps its unit. The
		// filter is then applied to the original image, which relies on both images having the
		// same particle order.
		AImage img = image.copy();

		// Change img to the specified scale unit
		if (scaleUnit != img.changeScaleUnit(scaleUnit))
			img.setScaleUnit(scaleUnit);

		// Get the areas of all particles
		float[] size = (float[]) Measure.measureAreas(img, connectivity, model, 3);
		// Only the measured values are needed from here on, so the copy is no longer referenced.
		img = null;

		// Filter the particles by the area
		return filterParticlesByValue(image, size, relation, threshold, connectivity, model);
	} 

	/** Filter particles by the perimeter in scalebar units */
	public static AImage filterByPerimeterValue(AImage image, int relation, float threshold, int scaleUnit, int connectivity, int model) {
		AImage img = image.copy();

		// Change img to the specified scale unit
		if (scaleUnit != img.changeScaleUnit(scaleUnit))
			img.setScaleUnit(scaleUnit);

		// Get the perimetres of all particles
		float[] size = (float[]) Measure.measurePerimeters(img, connectivity, model, 3);
		img = null;

		// Filter the particles by the perimeter
		return filterParticlesByValue(image, size, relation, threshold, connectivity, model);
	} 

	/** Filter particles by the projections in scalebar units */
	public static AImage filterByProjectionValue(AImage image, int axis, int relation, float threshold, int scaleUnit, int connectivity, int model) {
		AImage img = image.copy();

		// Change img to the specified scale unit
		if (scaleUnit != img.changeScaleUnit(scaleUnit))
			img.setScaleUnit(scaleUnit);

		// Get the projections of all particles
		float[] size = (float[]) Measure.measureProjections(img, axis, connectivity, model, 3);
		img = null;

		// Filter the particles by the projection
		return filterParticlesByValue(image, size, relation, threshold, connectivity, model);
	} 
	
	/** Filter particles by the diameters in scalebar units */
	public static AImage filterByDiameterValue(AImage image, int diameterKind, int axis, int relation, float threshold, int scaleUnit, int connectivity, int model) {
		AImage img = image.copy();

		// Change img to the specified scale unit
		if (scaleUnit != img.changeScaleUnit(scaleUnit))
			img.setScaleUnit(scaleUnit);

		// Get the diameters of all particles
		float[] size = (float[]) (
			diameterKind == 0 ?
				Measure.measureIntDiameters(img, axis, connectivity, model, 3) : 
				Measure.measureExtDiameters(img, axis, connectivity, model, 3) 
		);
		img = null;

		// Filter the particles by the diameter
		return filterParticlesByValue(image, size, relation, threshold, connectivity, model);
	} 

	/** Filter particles by the shape factor */
	public static AImage filterByShapeFactorValue(AImage image, int factor, int relation, float threshold, int connectivity, int model) {
		// Get the shape factors of all particles
		float[] size = (float[])Measure.measureShapeFactor(image, factor, connectivity, model, 3);
		// No scale unit conversion is made here; the threshold is compared directly with the
		// measured shape factor.
		return filterParticlesByValue(image, size, relation, threshold, connectivity, model);
	} 

	/** Filter particles by their number of neighbours */
	public static AImage filterByNeighboursCountValue(AImage image, AImage imageNeighbours, int relation, int paramThreshold, int connectivity, int model) {
		// Get the neighbours count for each particle
		int[] param = image.countNeighbours(imageNeighbours, connectivity, model);
		return filterParticlesByValue(image, param, relation, paramThreshold, connectivity, model);
	} 

	/** Filter particles with respect to the intensity of the reference component */
	public static AImage filterByIntensityValue(AImage image, AImage mask, String colorModelName /* =Y8; enum[intensity]=Y8; enum[U]=U8; enum[V]=V8; enum[red]=R8; enum[green]=G8; enum[blue]=B8; enum[hue]=H8; enum[lightness]=L8; enum[saturation]=S8 */, float percentile, int relation /* =2; enum[less than]=0; enum[less than or equal to]=1; enum[greater than]=2; enum[greater than or equal to]=3 */, int paramThreshold, int connectivity /* =8; enum[4]=4; enum[8]=8 */, int model /* =0; enum[whole image]=0; enum[within frame]=1; enum[strongly within frame]=2 */) {
		// Get the intensity for each particle
		int[] param = (int[]) Measure.measureIntensities(image, mask, colorModelName, percentile, connectivity, model, 3);
		// Intensities are read from image, but the particles being filtered are those of mask.
		return filterParticlesByValue(mask, param, relation, paramThreshold, connectivity, model);
	} 


}
