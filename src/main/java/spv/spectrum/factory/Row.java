/*
 * Holds the data of one listed echelle order, with w1 the lowest and w2 the highest wavelength in
 * its row.
 */
package spv.spectrum.factory;

/**
 *  One table row of an echelle file: its order, its (1-based) row number and its
 *  wavelength range.
 */

class Row {
	int sporder;
	int row;
	double w1;
	double w2;

	Row(int sporder, int row, double w1, double w2) {
		this.sporder = sporder;
		this.row = row;
		this.w1 = w1;
		this.w2 = w2;
	}
}
