/*
 * Fits a cubic a*x^3 + b*x^2 + c*x + d = y through four points by solving a 4x4 linear system held
 * in the augmented matrix a, whose column 4 holds the right-hand side. setXY fills rows, calc runs
 * pivot and forward for each column and then backward into x, and getA to getD read the result.
 * calc reduces a in place, so all four rows must be set again before solving anew.
 */
package com.quadabex.SpiritLevelCamera;

public class GaussJordanHou {
	double[][] a = {
		{1.0, -1.0, 2.0, 1.0, 1.2},
		{2.0, 1.0, 3.0, 1.0, 2.0},
		{3.0, 1.0, 2.0, 1.0, 2.0},
		{4.0, 2.0, 4.0, 1.0, -5.0},
	};
	int N = a.length;
	double[]  x = new double[N];
	/**
	 * Swaps row k with the row at or below it that has the largest absolute value in column k;
	 * only columns k..N move, because columns left of k are no longer read.
	 */
	public void pivot(int N, int k, double[][] a) {
	int    i, ip, j;
	double max, t;
	max = Math.abs(a[k][k]);
	ip = k;
	if (k != N - 1) {
		for (i = k + 1; i < N; i++) {
			if (Math.abs(a[i][k]) > max) {
				max = Math.abs(a[i][k]);
				ip = i;
			}
		}
	}
	if (ip != k) {
		for (j = k; j <= N; j++) {
			t = a[k][j];
			a[k][j] = a[ip][j];
			a[ip][j] = t;
		}
	}
	}
	public void forward(int N, int k, double[][] a) {
	int    i, j;
	double wk, bi;
	wk = a[k][k];
	// Scales row k so its pivot becomes 1; a zero pivot gives infinity or NaN rather than an
	// exception.
	for (j = k; j <= N; j++) a[k][j] /= wk;
	if (k != N - 1) {
		for (i = k + 1; i < N; i++) {
			bi = a[i][k];
			// Starts at k+1, leaving a[i][k] nonzero, because no later step reads entries below
			// the diagonal.
			for (j = k + 1; j <= N; j++) 
				a[i][j] -= a[k][j] * bi;
		 }
	}
	}
	public void backward(int N, double[][] a, double[] x) {
		int    k, j;
		double w;
		// After forward the diagonal is already 1, so this division just copies the right-hand
		// side.
		x[N - 1] = a[N - 1][N] / a[N - 1][N - 1];
		for (k = N - 2; k >= 0; k--) {
			w = 0.0;
			for (j = k + 1; j < N; j++)
                         w += a[k][j] * x[j];
			x[k] = a[k][N] - w;
		}
	}
/*
Row "no" of the system: a*x^3 + b*x^2 + c*x + d = y
*/
	public void setXY(int no, double x, double y){
		a[no][0]=x*x*x;
		a[no][1]=x*x;
		a[no][2]=x;
		a[no][3]=1;
		a[no][4]=y;
	}
	public void calc(){
		
		for(int k = 0; k < N; k++) {
			pivot(N, k, a);
			forward(N, k, a);
		}
		backward(N, a, x);

	}
	public double getA(){
		return(x[0]);
	}
	public double getB(){
		return(x[1]);
	}
	public double getC(){
		return(x[2]);
	}
	public double getD(){
		return(x[3]);
	}
	/**
	 * The points (0,1), (1,2), (-1,0) and (2,5) give a=1/3, b=0, c=2/3 and d=1.
	 */
	public static void main(String args[]) {
		GaussJordanHou gs = new GaussJordanHou();
		gs.setXY(0,  0.0,  1.0);
		gs.setXY(1,  1.0,  2.0);
		gs.setXY(2, -1.0,  0.0);
		gs.setXY(3,  2.0,  5.0);
		gs.calc();
		System.out.printf("ガウスの消去法による連立1次方程式の解\n");
		System.out.println("a:"+gs.getA()+"  b:"+gs.getB()+"  c:"+gs.getC()+"  d:"+gs.getD());
	}
}
