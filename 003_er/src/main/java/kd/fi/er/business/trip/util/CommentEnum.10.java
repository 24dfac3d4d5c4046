package kd.fi.er.business.trip.util;

import kd.bos.dataentity.resource.ResManager;

/**
 * Static accessors that each load a localized comment string through
 * ResManager.
 */
public enum CommentEnum {
	;

	/**
	 * getCode11133: <br>
	 * 评论_11133
	 */
	public static String getCode11133() {
		return ResManager.loadKDString("评论_11133", "CommentEnum_11133", "fi-er-common");
	}

	/**
	 * getCode11134: <br>
	 * 评论_11134
	 */
	public static String getCode11134() {
		return ResManager.loadKDString("评论_11134", "CommentEnum_11134", "fi-er-common");
	}

	/**
	 * getCode11135: <br>
	 * 评论_11135
	 */
	public static String getCode11135() {
		return ResManager.loadKDString("评论_11135", "CommentEnum_11135", "fi-er-common");
	}

	/**
	 * getCode11136: <br>
	 * 评论_11136
	 */
	public static String getCode11136() {
		return ResManager.loadKDString("评论_11136", "CommentEnum_11136", "fi-er-common");
	}

	/**
	 * getCode11137: <br>
	 * 评论_11137
	 */
	public static String getCode11137() {
		return ResManager.loadKDString("评论_11137", "CommentEnum_11137", "fi-er-common");
	}

	/**
	 * getCode11138: <br>
	 * 评论_11138
	 */
	public static String getCode11138() {
		return ResManager.loadKDString("评论_11138", "CommentEnum_11138", "fi-er-common");
	}

	/**
	 * getCode11139: <br>
	 * 评论_11139
	 */
	public static String getCode11139() {
		return ResManager.loadKDString("评论_11139", "CommentEnum_11139", "fi-er-common");
	}

	/**
	 * getCode11140: <br>
	 * 评论_11140
	 */
	public static String getCode11140() {
		return ResManager.loadKDString("评论_11140", "CommentEnum_11140", "fi-er-common");
	}

	/**
	 * getCode11141: <br>
	 * 评论_11141
	 */
	public static String getCode11141() {
		return ResManager.loadKDString("评论_11141", "CommentEnum_11141", "fi-er-common");
	}

	/**
	 * getCode11142: <br>
	 * 评论_11142
	 */
	public static String getCode11142() {
		return ResManager.loadKDString("评论_11142", "CommentEnum_11142", "fi-er-common");
	}

	/**
	 * getCode11143: <br>
	 * 评论_11143
	 */
	public static String getCode11143() {
		return ResManager.loadKDString("评论_11143", "CommentEnum_11143", "fi-er-common");
	}

	/**
	 * getCode11144: <br>
	 * 评论_11144
	 */
	public static String getCode11144() {
		return ResManager.loadKDString("评论_11144", "CommentEnum_11144", "fi-er-common");
	}

	/**
	 * getCode11145: <br>
	 * 评论_11145
	 */
	public static String getCode11145() {
		return ResManager.loadKDString("评论_11145", "CommentEnum_11145", "fi-er-common");
	}

	/**
	 * getCode11146: <br>
	 * 评论_11146
	 */
	public static String getCode11146() {
		return ResManager.loadKDString("评论_11146", "CommentEnum_11146", "fi-er-common");
	}

	/**
	 * getCode11147: <br>
	 * 评论_11147
	 */
	public static String getCode11147() {
		return ResManager.loadKDString("评论_11147", "CommentEnum_11147", "fi-er-common");
	}

	/**
	 * getCode11148: <br>
	 * 评论_11148
	 */
	public static String getCode11148() {
		return ResManager.loadKDString("评论_11148", "CommentEnum_11148", "fi-er-common");
	}

	/**
	 * getCode11149: <br>
	 * 评论_11149
	 */
	public static String getCode11149() {
		return ResManager.loadKDString("评论_11149", "CommentEnum_11149", "fi-er-common");
	}

	/**
	 * getCode11150: <br>
	 * 评论_11150
	 */
	public static String getCode11150() {
		return ResManager.loadKDString("评论_11150", "CommentEnum_11150", "fi-er-common");
	}

	/**
	 * getCode11151: <br>
	 * 评论_11151
	 */
	public static String getCode11151() {
		return ResManager.loadKDString("评论_11151", "CommentEnum_11151", "fi-er-common");
	}

	/**
	 * getCode11152: <br>
	 * 评论_11152
	 */
	public static String getCode11152() {
		return ResManager.loadKDString("评论_11152", "CommentEnum_11152", "fi-er-common");
	}

	/**
	 * getCode11153: <br>
	 * 评论_11153
	 */
	public static String getCode11153() {
		return ResManager.loadKDString("评论_11153", "CommentEnum_11153", "fi-er-common");
	}

	/**
	 * getCode11154: <br>
	 * 评论_11154
	 */
	public static String getCode11154() {
		return ResManager.loadKDString("评论_11154", "CommentEnum_11154", "fi-er-common");
	}

	/**
	 * getCode11155: <br>
	 * 评论_11155
	 */
	public static String getCode11155() {
		return ResManager.loadKDString("评论_11155", "CommentEnum_11155", "fi-er-common");
	}

	/**
	 * getCode11156: <br>
	 * 评论_11156
	 */
	public static String getCode11156() {
		return ResManager.loadKDString("评论_11156", "CommentEnum_11156", "fi-er-common");
	}

	/**
	 * getCode11157: <br>
	 * 评论_11157
	 */
	public static String getCode11157() {
		return ResManager.loadKDString("评论_11157", "CommentEnum_11157", "fi-er-common");
	}

	/**
	 * getCode11158: <br>
	 * 评论_11158
	 */
	public static String getCode11158() {
		return ResManager.loadKDString("评论_11158", "CommentEnum_11158", "fi-er-common");
	}

	/**
	 * getCode11159: <br>
	 * 评论_11159
	 */
	public static String getCode11159() {
		return ResManager.loadKDString("评论_11159", "CommentEnum_11159", "fi-er-common");
	}

	/**
	 * getCode11160: <br>
	 * 评论_11160
	 */
	public static String getCode11160() {
		return ResManager.loadKDString("评论_11160", "CommentEnum_11160", "fi-er-common");
	}

	/**
	 * getCode11161: <br>
	 * 评论_11161
	 */
	public static String getCode11161() {
		return ResManager.loadKDString("评论_11161", "CommentEnum_11161", "fi-er-common");
	}

	/**
	 * getCode11162: <br>
	 * 评论_11162
	 */
	public static String getCode11162() {
		return ResManager.loadKDString("评论_11162", "CommentEnum_11162", "fi-er-common");
	}

	/**
	 * getCode11163: <br>
	 * 评论_11163
	 */
	public static String getCode11163() {
		return ResManager.loadKDString("评论_11163", "CommentEnum_11163", "fi-er-common");
	}

	/**
	 * getCode11164: <br>
	 * 评论_11164
	 */
	public static String getCode11164() {
		return ResManager.loadKDString("评论_11164", "CommentEnum_11164", "fi-er-common");
	}

	/**
	 * getCode11165: <br>
	 * 评论_11165
	 */
	public static String getCode11165() {
		return ResManager.loadKDString("评论_11165", "CommentEnum_11165", "fi-er-common");
	}

	/**
	 * getCode11166: <br>
	 * 评论_11166
	 */
	public static String getCode11166() {
		return ResManager.loadKDString("评论_11166", "CommentEnum_11166", "fi-er-common");
	}

	/**
	 * getCode11167: <br>
	 * 评论_11167
	 */
	public static String getCode11167() {
		return ResManager.loadKDString("评论_11167", "CommentEnum_11167", "fi-er-common");
	}

	/**
	 * getCode11168: <br>
	 * 评论_11168
	 */
	public static String getCode11168() {
		return ResManager.loadKDString("评论_11168", "CommentEnum_11168", "fi-er-common");
	}

	/**
	 * getCode11169: <br>
	 * 评论_11169
	 */
	public static String getCode11169() {
		return ResManager.loadKDString("评论_11169", "CommentEnum_11169", "fi-er-common");
	}

	/**
	 * getCode11170: <br>
	 * 评论_11170
	 */
	public static String getCode11170() {
		return ResManager.loadKDString("评论_11170", "CommentEnum_11170", "fi-er-common");
	}

	/**
	 * getCode11171: <br>
	 * 评论_11171
	 */
	public static String getCode11171() {
		return ResManager.loadKDString("评论_11171", "CommentEnum_11171", "fi-er-common");
	}

	/**
	 * getCode11172: <br>
	 * 评论_11172
	 */
	public static String getCode11172() {
		return ResManager.loadKDString("评论_11172", "CommentEnum_11172", "fi-er-common");
	}

	/**
	 * getCode11173: <br>
	 * 评论_11173
	 */
	public static String getCode11173() {
		return ResManager.loadKDString("评论_11173", "CommentEnum_11173", "fi-er-common");
	}

	/**
	 * getCode11174: <br>
	 * 评论_11174
	 */
	public static String getCode11174() {
		return ResManager.loadKDString("评论_11174", "CommentEnum_11174", "fi-er-common");
	}

	/**
	 * getCode11175: <br>
	 * 评论_11175
	 */
	public static String getCode11175() {
		return ResManager.loadKDString("评论_11175", "CommentEnum_11175", "fi-er-common");
	}

	/**
	 * getCode11176: <br>
	 * 评论_11176
	 */
	public static String getCode11176() {
		return ResManager.loadKDString("评论_11176", "CommentEnum_11176", "fi-er-common");
	}

	/**
	 * getCode11177: <br>
	 * 评论_11177
	 */
	public static String getCode11177() {
		return ResManager.loadKDString("评论_11177", "CommentEnum_11177", "fi-er-common");
	}

	/**
	 * getCode11178: <br>
	 * 评论_11178
	 */
	public static String getCode11178() {
		return ResManager.loadKDString("评论_11178", "CommentEnum_11178", "fi-er-common");
	}

	/**
	 * getCode11179: <br>
	 * 评论_11179
	 */
	public static String getCode11179() {
		return ResManager.loadKDString("评论_11179", "CommentEnum_11179", "fi-er-common");
	}

	/**
	 * getCode11180: <br>
	 * 评论_11180
	 */
	public static String getCode11180() {
		return ResManager.loadKDString("评论_11180", "CommentEnum_11180", "fi-er-common");
	}

	/**
	 * getCode11181: <br>
	 * 评论_11181
	 */
	public static String getCode11181() {
		return ResManager.loadKDString("评论_11181", "CommentEnum_11181", "fi-er-common");
	}

	/**
	 * getCode11182: <br>
	 * 评论_11182
	 */
	public static String getCode11182() {
		return ResManager.loadKDString("评论_11182", "CommentEnum_11182", "fi-er-common");
	}

	/**
	 * getCode11183: <br>
	 * 评论_11183
	 */
	public static String getCode11183() {
		return ResManager.loadKDString("评论_11183", "CommentEnum_11183", "fi-er-common");
	}

	/**
	 * getCode11184: <br>
	 * 评论_11184
	 */
	public static String getCode11184() {
		return ResManager.loadKDString("评论_11184", "CommentEnum_11184", "fi-er-common");
	}

	/**
	 * getCode11185: <br>
	 * 评论_11185
	 */
	public static String getCode11185() {
		return ResManager.loadKDString("评论_11185", "CommentEnum_11185", "fi-er-common");
	}

	/**
	 * getCode11186: <br>
	 * 评论_11186
	 */
	public static String getCode11186() {
		return ResManager.loadKDString("评论_11186", "CommentEnum_11186", "fi-er-common");
	}

	/**
	 * getCode11187: <br>
	 * 评论_11187
	 */
	public static String getCode11187() {
		return ResManager.loadKDString("评论_11187", "CommentEnum_11187", "fi-er-common");
	}

	/**
	 * getCode11188: <br>
	 * 评论_11188
	 */
	public static String getCode11188() {
		return ResManager.loadKDString("评论_11188", "CommentEnum_11188", "fi-er-common");
	}

	/**
	 * getCode11189: <br>
	 * 评论_11189
	 */
	public static String getCode11189() {
		return ResManager.loadKDString("评论_11189", "CommentEnum_11189", "fi-er-common");
	}

	/**
	 * getCode11190: <br>
	 * 评论_11190
	 */
	public static String getCode11190() {
		return ResManager.loadKDString("评论_11190", "CommentEnum_11190", "fi-er-common");
	}

	/**
	 * getCode11191: <br>
	 * 评论_11191
	 */
	public static String getCode11191() {
		return ResManager.loadKDString("评论_11191", "CommentEnum_11191", "fi-er-common");
	}

	/**
	 * getCode11192: <br>
	 * 评论_11192
	 */
	public static String getCode11192() {
		return ResManager.loadKDString("评论_11192", "CommentEnum_11192", "fi-er-common");
	}

	/**
	 * getCode11193: <br>
	 * 评论_11193
	 */
	public static String getCode11193() {
		return ResManager.loadKDString("评论_11193", "CommentEnum_11193", "fi-er-common");
	}

	/**
	 * getCode11194: <br>
	 * 评论_11194
	 */
	public static String getCode11194() {
		return ResManager.loadKDString("评论_11194", "CommentEnum_11194", "fi-er-common");
	}

	/**
	 * getCode11195: <br>
	 * 评论_11195
	 */
	public static String getCode11195() {
		return ResManager.loadKDString("评论_11195", "CommentEnum_11195", "fi-er-common");
	}

	/**
	 * getCode11196: <br>
	 * 评论_11196
	 */
	public static String getCode11196() {
		return ResManager.loadKDString("评论_11196", "CommentEnum_11196", "fi-er-common");
	}

	/**
	 * getCode11197: <br>
	 * 评论_11197
	 */
	public static String getCode11197() {
		return ResManager.loadKDString("评论_11197", "CommentEnum_11197", "fi-er-common");
	}

	/**
	 * getCode11198: <br>
	 * 评论_11198
	 */
	public static String getCode11198() {
		return ResManager.loadKDString("评论_11198", "CommentEnum_11198", "fi-er-common");
	}

	/**
	 * getCode11199: <br>
	 * 评论_11199
	 */
	public static String getCode11199() {
		return ResManager.loadKDString("评论_11199", "CommentEnum_11199", "fi-er-common");
	}

	/**
	 * getCode11200: <br>
	 * 评论_11200
	 */
	public static String getCode11200() {
		return ResManager.loadKDString("评论_11200", "CommentEnum_11200", "fi-er-common");
	}

	/**
	 * getCode11201: <br>
	 * 评论_11201
	 */
	public static String getCode11201() {
		return ResManager.loadKDString("评论_11201", "CommentEnum_11201", "fi-er-common");
	}

	/**
	 * getCode11202: <br>
	 * 评论_11202
	 */
	public static String getCode11202() {
		return ResManager.loadKDString("评论_11202", "CommentEnum_11202", "fi-er-common");
	}

	/**
	 * getCode11203: <br>
	 * 评论_11203
	 */
	public static String getCode11203() {
		return ResManager.loadKDString("评论_11203", "CommentEnum_11203", "fi-er-common");
	}

	/**
	 * getCode11204: <br>
	 * 评论_11204
	 */
	public static String getCode11204() {
		return ResManager.loadKDString("评论_11204", "CommentEnum_11204", "fi-er-common");
	}

	/**
	 * getCode11205: <br>
	 * 评论_11205
	 */
	public static String getCode11205() {
		return ResManager.loadKDString("评论_11205", "CommentEnum_11205", "fi-er-common");
	}

	/**
	 * getCode11206: <br>
	 * 评论_11206
	 */
	public static String getCode11206() {
		return ResManager.loadKDString("评论_11206", "CommentEnum_11206", "fi-er-common");
	}

	/**
	 * getCode11207: <br>
	 * 评论_11207
	 */
	public static String getCode11207() {
		return ResManager.loadKDString("评论_11207", "CommentEnum_11207", "fi-er-common");
	}

	/**
	 * getCode11208: <br>
	 * 评论_11208
	 */
	public static String getCode11208() {
		return ResManager.loadKDString("评论_11208", "CommentEnum_11208", "fi-er-common");
	}

	/**
	 * getCode11209: <br>
	 * 评论_11209
	 */
	public static String getCode11209() {
		return ResManager.loadKDString("评论_11209", "CommentEnum_11209", "fi-er-common");
	}

	/**
	 * getCode11210: <br>
	 * 评论_11210
	 */
	public static String getCode11210() {
		return ResManager.loadKDString("评论_11210", "CommentEnum_11210", "fi-er-common");
	}

	/**
	 * getCode11211: <br>
	 * 评论_11211
	 */
	public static String getCode11211() {
		return ResManager.loadKDString("评论_11211", "CommentEnum_11211", "fi-er-common");
	}

	/**
	 * getCode11212: <br>
	 * 评论_11212
	 */
	public static String getCode11212() {
		return ResManager.loadKDString("评论_11212", "CommentEnum_11212", "fi-er-common");
	}

	/**
	 * getCode11213: <br>
	 * 评论_11213
	 */
	public static String getCode11213() {
		return ResManager.loadKDString("评论_11213", "CommentEnum_11213", "fi-er-common");
	}

	/**
	 * getCode11214: <br>
	 * 评论_11214
	 */
	public static String getCode11214() {
		return ResManager.loadKDString("评论_11214", "CommentEnum_11214", "fi-er-common");
	}

	/**
	 * getCode11215: <br>
	 * 评论_11215
	 */
	public static String getCode11215() {
		return ResManager.loadKDString("评论_11215", "CommentEnum_11215", "fi-er-common");
	}

	/**
	 * getCode11216: <br>
	 * 评论_11216
	 */
	public static String getCode11216() {
		return ResManager.loadKDString("评论_11216", "CommentEnum_11216", "fi-er-common");
	}

	/**
	 * getCode11217: <br>
	 * 评论_11217
	 */
	public static String getCode11217() {
		return ResManager.loadKDString("评论_11217", "CommentEnum_11217", "fi-er-common");
	}

	/**
	 * getCode11218: <br>
	 * 评论_11218
	 */
	public static String getCode11218() {
		return ResManager.loadKDString("评论_11218", "CommentEnum_11218", "fi-er-common");
	}

	/**
	 * getCode11219: <br>
	 * 评论_11219
	 */
	public static String getCode11219() {
		return ResManager.loadKDString("评论_11219", "CommentEnum_11219", "fi-er-common");
	}

	/**
	 * getCode11220: <br>
	 * 评论_11220
	 */
	public static String getCode11220() {
		return ResManager.loadKDString("评论_11220", "CommentEnum_11220", "fi-er-common");
	}

	/**
	 * getCode11221: <br>
	 * 评论_11221
	 */
	public static String getCode11221() {
		return ResManager.loadKDString("评论_11221", "CommentEnum_11221", "fi-er-common");
	}

	/**
	 * getCode11222: <br>
	 * 评论_11222
	 */
	public static String getCode11222() {
		return ResManager.loadKDString("评论_11222", "CommentEnum_11222", "fi-er-common");
	}

	/**
	 * getCode11223: <br>
	 * 评论_11223
	 */
	public static String getCode11223() {
		return ResManager.loadKDString("评论_11223", "CommentEnum_11223", "fi-er-common");
	}

	/**
	 * getCode11224: <br>
	 * 评论_11224
	 */
	public static String getCode11224() {
		return ResManager.loadKDString("评论_11224", "CommentEnum_11224", "fi-er-common");
	}

	/**
	 * getCode11225: <br>
	 * 评论_11225
	 */
	public static String getCode11225() {
		return ResManager.loadKDString("评论_11225", "CommentEnum_11225", "fi-er-common");
	}

	/**
	 * getCode11226: <br>
	 * 评论_11226
	 */
	public static String getCode11226() {
		return ResManager.loadKDString("评论_11226", "CommentEnum_11226", "fi-er-common");
	}

	/**
	 * getCode11227: <br>
	 * 评论_11227
	 */
	public static String getCode11227() {
		return ResManager.loadKDString("评论_11227", "CommentEnum_11227", "fi-er-common");
	}

	/**
	 * getCode11228: <br>
	 * 评论_11228
	 */
	public static String getCode11228() {
		return ResManager.loadKDString("评论_11228", "CommentEnum_11228", "fi-er-common");
	}

	/**
	 * getCode11229: <br>
	 * 评论_11229
	 */
	public static String getCode11229() {
		return ResManager.loadKDString("评论_11229", "CommentEnum_11229", "fi-er-common");
	}

	/**
	 * getCode11230: <br>
	 * 评论_11230
	 */
	public static String getCode11230() {
		return ResManager.loadKDString("评论_11230", "CommentEnum_11230", "fi-er-common");
	}

	/**
	 * getCode11231: <br>
	 * 评论_11231
	 */
	public static String getCode11231() {
		return ResManager.loadKDString("评论_11231", "CommentEnum_11231", "fi-er-common");
	}

	/**
	 * getCode11232: <br>
	 * 评论_11232
	 */
	public static String getCode11232() {
		return ResManager.loadKDString("评论_11232", "CommentEnum_11232", "fi-er-common");
	}

	/**
	 * getCode11233: <br>
	 * 评论_11233
	 */
	public static String getCode11233() {
		return ResManager.loadKDString("评论_11233", "CommentEnum_11233", "fi-er-common");
	}

	/**
	 * getCode11234: <br>
	 * 评论_11234
	 */
	public static String getCode11234() {
		return ResManager.loadKDString("评论_11234", "CommentEnum_11234", "fi-er-common");
	}

	/**
	 * getCode11235: <br>
	 * 评论_11235
	 */
	public static String getCode11235() {
		return ResManager.loadKDString("评论_11235", "CommentEnum_11235", "fi-er-common");
	}

	/**
	 * getCode11236: <br>
	 * 评论_11236
	 */
	public static String getCode11236() {
		return ResManager.loadKDString("评论_11236", "CommentEnum_11236", "fi-er-common");
	}

	/**
	 * getCode11237: <br>
	 * 评论_11237
	 */
	public static String getCode11237() {
		return ResManager.loadKDString("评论_11237", "CommentEnum_11237", "fi-er-common");
	}

	/**
	 * getCode11238: <br>
	 * 评论_11238
	 */
	public static String getCode11238() {
		return ResManager.loadKDString("评论_11238", "CommentEnum_11238", "fi-er-common");
	}

	/**
	 * getCode11239: <br>
	 * 评论_11239
	 */
	public static String getCode11239() {
		return ResManager.loadKDString("评论_11239", "CommentEnum_11239", "fi-er-common");
	}

	/**
	 * getCode11240: <br>
	 * 评论_11240
	 */
	public static String getCode11240() {
		return ResManager.loadKDString("评论_11240", "CommentEnum_11240", "fi-er-common");
	}

	/**
	 * getCode11241: <br>
	 * 评论_11241
	 */
	public static String getCode11241() {
		return ResManager.loadKDString("评论_11241", "CommentEnum_11241", "fi-er-common");
	}

	/**
	 * getCode11242: <br>
	 * 评论_11242
	 */
	public static String getCode11242() {
		return ResManager.loadKDString("评论_11242", "CommentEnum_11242", "fi-er-common");
	}

	/**
	 * getCode11243: <br>
	 * 评论_11243
	 */
	public static String getCode11243() {
		return ResManager.loadKDString("评论_11243", "CommentEnum_11243", "fi-er-common");
	}

	/**
	 * getCode11244: <br>
	 * 评论_11244
	 */
	public static String getCode11244() {
		return ResManager.loadKDString("评论_11244", "CommentEnum_11244", "fi-er-common");
	}

	/**
	 * getCode11245: <br>
	 * 评论_11245
	 */
	public static String getCode11245() {
		return ResManager.loadKDString("评论_11245", "CommentEnum_11245", "fi-er-common");
	}

	/**
	 * getCode11246: <br>
	 * 评论_11246
	 */
	public static String getCode11246() {
		return ResManager.loadKDString("评论_11246", "CommentEnum_11246", "fi-er-common");
	}

	/**
	 * getCode11247: <br>
	 * 评论_11247
	 */
	public static String getCode11247() {
		return ResManager.loadKDString("评论_11247", "CommentEnum_11247", "fi-er-common");
	}

	/**
	 * getCode11248: <br>
	 * 评论_11248
	 */
	public static String getCode11248() {
		return ResManager.loadKDString("评论_11248", "CommentEnum_11248", "fi-er-common");
	}

	/**
	 * getCode11249: <br>
	 * 评论_11249
	 */
	public static String getCode11249() {
		return ResManager.loadKDString("评论_11249", "CommentEnum_11249", "fi-er-common");
	}

	/**
	 * getCode11250: <br>
	 * 评论_11250
	 */
	public static String getCode11250() {
		return ResManager.loadKDString("评论_11250", "CommentEnum_11250", "fi-er-common");
	}

	/**
	 * getCode11251: <br>
	 * 评论_11251
	 */
	public static String getCode11251() {
		return ResManager.loadKDString("评论_11251", "CommentEnum_11251", "fi-er-common");
	}

	/**
	 * getCode11252: <br>
	 * 评论_11252
	 */
	public static String getCode11252() {
		return ResManager.loadKDString("评论_11252", "CommentEnum_11252", "fi-er-common");
	}

	/**
	 * getCode11253: <br>
	 * 评论_11253
	 */
	public static String getCode11253() {
		return ResManager.loadKDString("评论_11253", "CommentEnum_11253", "fi-er-common");
	}

	/**
	 * getCode11254: <br>
	 * 评论_11254
	 */
	public static String getCode11254() {
		return ResManager.loadKDString("评论_11254", "CommentEnum_11254", "fi-er-common");
	}

	/**
	 * getCode11255: <br>
	 * 评论_11255
	 */
	public static String getCode11255() {
		return ResManager.loadKDString("评论_11255", "CommentEnum_11255", "fi-er-common");
	}

	/**
	 * getCode11256: <br>
	 * 评论_11256
	 */
	public static String getCode11256() {
		return ResManager.loadKDString("评论_11256", "CommentEnum_11256", "fi-er-common");
	}

	/**
	 * getCode11257: <br>
	 * 评论_11257
	 */
	public static String getCode11257() {
		return ResManager.loadKDString("评论_11257", "CommentEnum_11257", "fi-er-common");
	}

	/**
	 * getCode11258: <br>
	 * 评论_11258
	 */
	public static String getCode11258() {
		return ResManager.loadKDString("评论_11258", "CommentEnum_11258", "fi-er-common");
	}

}
