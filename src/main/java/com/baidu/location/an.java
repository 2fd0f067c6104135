/*
 * Holds a set of int codes and two strings as interface constants, so any class in this package
 * can read them by name or by implementing the interface.
 */
package com.baidu.location;

import android.os.Environment;

interface an {
	int A = 41;
	int B = 81;
	int C = 56;
	int D = 54;
	int E = 55;
	int F = 51;
	int G = 53;
	int H = 13;
	int I = 12000;
	int J = 22;
	int K = 65;
	int M = 207;
	int N = 21;
	int O = 1;
	int P = 61;
	int Q = 64;
	int R = 2048;
	int S = 205;
	int T = 11;
	int b = 12;
	int byte_ = 2;
	int c_2 = 14;
	int case_ = 111;
	int char_ = 208;
	int d_5 = 202;
	int e = 24;
	int else_ = 92;
	int f_2 = 204;
	int g_2 = 0;
	int goto_ = 1;
	int h_2 = 42;
	int i_2 = 52;
	int j = 110;
	int k = 31;
	String l_2 = "baidu_location_service";
	int long_ = 43;
	int m_2 = 206;
	int n_2 = 3;
	int new_ = 203;
	int o_2 = 101;
	int p_2 = 57;
	int q_2 = 28;
	int r_2 = 23;
	int s_2 = 27;
	int t_2 = 15;
	int try_ = 25;
	int u_2 = 4;
	int v = 63;
	int void_ = 26;
	int w = 201;
	int x_2 = 62;
	int y_2 = 91;
	int z_2 = 71;
	/**
	 * Built from the device's external storage root plus a fixed subfolder when the interface is
	 * first initialized, so a storage location that changes later is not picked up.
	 */
	String L = Environment.getExternalStorageDirectory().getPath()
			+ "/baidu/tempdata";

}
