package kd.fi.er.business.trip.util;

import kd.bos.dataentity.resource.ResManager;

// Static getters that load localized comment strings by key, plus the constructor and the name and value accessors.
public enum CommentEnum {

	;

	private String   name;
	private String   value;
	

	public static String getCode11385() {
		return ResManager.loadKDString("评论_11385", "CommentEnum_11385", "fi-er-common", new Object[0]);
	}	

	public static String getCode11386() {
		return ResManager.loadKDString("评论_11386", "CommentEnum_11386", "fi-er-common", new Object[0]);
	}	

	public static String getCode11387() {
		return ResManager.loadKDString("评论_11387", "CommentEnum_11387", "fi-er-common", new Object[0]);
	}		

	public static String getCode11388() {
		return ResManager.loadKDString("评论_11388", "CommentEnum_11388", "fi-er-common", new Object[0]);
	}	


	public static String getCode11389() {
		return ResManager.loadKDString("评论_11389", "CommentEnum_11389", "fi-er-common", new Object[0]);
	}	


	public static String getCode11390() {
		return ResManager.loadKDString("评论_11390", "CommentEnum_11390", "fi-er-common", new Object[0]);
	}

	public static String getCode11391() {
		return ResManager.loadKDString("评论_11391", "CommentEnum_11391", "fi-er-common", new Object[0]);
	}		

	public static String getCode11392() {
		return ResManager.loadKDString("评论_11392", "CommentEnum_11392", "fi-er-common", new Object[0]);
	}	


	public static String getCode11393() {
		return ResManager.loadKDString("评论_11393", "CommentEnum_11393", "fi-er-common", new Object[0]);
	}	


	public static String getCode11394() {
		return ResManager.loadKDString("评论_11394", "CommentEnum_11394", "fi-er-common", new Object[0]);
	}

	public static String getCode11395() {
		return ResManager.loadKDString("评论_11395", "CommentEnum_11395", "fi-er-common", new Object[0]);
	}		

	public static String getCode11396() {
		return ResManager.loadKDString("评论_11396", "CommentEnum_11396", "fi-er-common", new Object[0]);
	}	


	public static String getCode11397() {
		return ResManager.loadKDString("评论_11397", "CommentEnum_11397", "fi-er-common", new Object[0]);
	}	


	public static String getCode11398() {
		return ResManager.loadKDString("评论_11398", "CommentEnum_11398", "fi-er-common", new Object[0]);
	}

	public static String getCode11399() {
		return ResManager.loadKDString("评论_11399", "CommentEnum_11399", "fi-er-common", new Object[0]);
	}		

	public static String getCode11400() {
		return ResManager.loadKDString("评论_11400", "CommentEnum_11400", "fi-er-common", new Object[0]);
	}	


	public static String getCode11401() {
		return ResManager.loadKDString("评论_11401", "CommentEnum_11401", "fi-er-common", new Object[0]);
	}	


	public static String getCode11402() {
		return ResManager.loadKDString("评论_11402", "CommentEnum_11402", "fi-er-common", new Object[0]);
	}

	public static String getCode11403() {
		return ResManager.loadKDString("评论_11403", "CommentEnum_11403", "fi-er-common", new Object[0]);
	}		

	public static String getCode11404() {
		return ResManager.loadKDString("评论_11404", "CommentEnum_11404", "fi-er-common", new Object[0]);
	}	


	public static String getCode11405() {
		return ResManager.loadKDString("评论_11405", "CommentEnum_11405", "fi-er-common", new Object[0]);
	}	


	public static String getCode11406() {
		return ResManager.loadKDString("评论_11406", "CommentEnum_11406", "fi-er-common", new Object[0]);
	}

	public static String getCode11407() {
		return ResManager.loadKDString("评论_11407", "CommentEnum_11407", "fi-er-common", new Object[0]);
	}		

	public static String getCode11408() {
		return ResManager.loadKDString("评论_11408", "CommentEnum_11408", "fi-er-common", new Object[0]);
	}	


	public static String getCode11409() {
		return ResManager.loadKDString("评论_11409", "CommentEnum_11409", "fi-er-common", new Object[0]);
	}	


	public static String getCode11410() {
		return ResManager.loadKDString("评论_11410", "CommentEnum_11410", "fi-er-common", new Object[0]);
	}

	public static String getCode11411() {
		return ResManager.loadKDString("评论_11411", "CommentEnum_11411", "fi-er-common", new Object[0]);
	}		

	public static String getCode11412() {
		return ResManager.loadKDString("评论_11412", "CommentEnum_11412", "fi-er-common", new Object[0]);
	}	


	public static String getCode11413() {
		return ResManager.loadKDString("评论_11413", "CommentEnum_11413", "fi-er-common", new Object[0]);
	}	


	public static String getCode11414() {
		return ResManager.loadKDString("评论_11414", "CommentEnum_11414", "fi-er-common", new Object[0]);
	}

	public static String getCode11415() {
		return ResManager.loadKDString("评论_11415", "CommentEnum_11415", "fi-er-common", new Object[0]);
	}		

	public static String getCode11416() {
		return ResManager.loadKDString("评论_11416", "CommentEnum_11416", "fi-er-common", new Object[0]);
	}	


	public static String getCode11417() {
		return ResManager.loadKDString("评论_11417", "CommentEnum_11417", "fi-er-common", new Object[0]);
	}	


	public static String getCode11418() {
		return ResManager.loadKDString("评论_11418", "CommentEnum_11418", "fi-er-common", new Object[0]);
	}

	public static String getCode11419() {
		return ResManager.loadKDString("评论_11419", "CommentEnum_11419", "fi-er-common", new Object[0]);
	}		

	public static String getCode11420() {
		return ResManager.loadKDString("评论_11420", "CommentEnum_11420", "fi-er-common", new Object[0]);
	}	


	public static String getCode11421() {
		return ResManager.loadKDString("评论_11421", "CommentEnum_11421", "fi-er-common", new Object[0]);
	}	


	public static String getCode11422() {
		return ResManager.loadKDString("评论_11422", "CommentEnum_11422", "fi-er-common", new Object[0]);
	}

	public static String getCode11423() {
		return ResManager.loadKDString("评论_11423", "CommentEnum_11423", "fi-er-common", new Object[0]);
	}		

	public static String getCode11424() {
		return ResManager.loadKDString("评论_11424", "CommentEnum_11424", "fi-er-common", new Object[0]);
	}	


	public static String getCode11425() {
		return ResManager.loadKDString("评论_11425", "CommentEnum_11425", "fi-er-common", new Object[0]);
	}	


	public static String getCode11426() {
		return ResManager.loadKDString("评论_11426", "CommentEnum_11426", "fi-er-common", new Object[0]);
	}

	public static String getCode11427() {
		return ResManager.loadKDString("评论_11427", "CommentEnum_11427", "fi-er-common", new Object[0]);
	}		

	public static String getCode11428() {
		return ResManager.loadKDString("评论_11428", "CommentEnum_11428", "fi-er-common", new Object[0]);
	}	


	public static String getCode11429() {
		return ResManager.loadKDString("评论_11429", "CommentEnum_11429", "fi-er-common", new Object[0]);
	}	


	public static String getCode11430() {
		return ResManager.loadKDString("评论_11430", "CommentEnum_11430", "fi-er-common", new Object[0]);
	}

	public static String getCode11431() {
		return ResManager.loadKDString("评论_11431", "CommentEnum_11431", "fi-er-common", new Object[0]);
	}		

	public static String getCode11432() {
		return ResManager.loadKDString("评论_11432", "CommentEnum_11432", "fi-er-common", new Object[0]);
	}	


	public static String getCode11433() {
		return ResManager.loadKDString("评论_11433", "CommentEnum_11433", "fi-er-common", new Object[0]);
	}	


	public static String getCode11434() {
		return ResManager.loadKDString("评论_11434", "CommentEnum_11434", "fi-er-common", new Object[0]);
	}

	public static String getCode11435() {
		return ResManager.loadKDString("评论_11435", "CommentEnum_11435", "fi-er-common", new Object[0]);
	}		

	public static String getCode11436() {
		return ResManager.loadKDString("评论_11436", "CommentEnum_11436", "fi-er-common", new Object[0]);
	}	


	public static String getCode11437() {
		return ResManager.loadKDString("评论_11437", "CommentEnum_11437", "fi-er-common", new Object[0]);
	}	


	public static String getCode11438() {
		return ResManager.loadKDString("评论_11438", "CommentEnum_11438", "fi-er-common", new Object[0]);
	}

	public static String getCode11439() {
		return ResManager.loadKDString("评论_11439", "CommentEnum_11439", "fi-er-common", new Object[0]);
	}		

	public static String getCode11440() {
		return ResManager.loadKDString("评论_11440", "CommentEnum_11440", "fi-er-common", new Object[0]);
	}	


	public static String getCode11441() {
		return ResManager.loadKDString("评论_11441", "CommentEnum_11441", "fi-er-common", new Object[0]);
	}	


	public static String getCode11442() {
		return ResManager.loadKDString("评论_11442", "CommentEnum_11442", "fi-er-common", new Object[0]);
	}

	public static String getCode11443() {
		return ResManager.loadKDString("评论_11443", "CommentEnum_11443", "fi-er-common", new Object[0]);
	}		

	public static String getCode11444() {
		return ResManager.loadKDString("评论_11444", "CommentEnum_11444", "fi-er-common", new Object[0]);
	}	


	public static String getCode11445() {
		return ResManager.loadKDString("评论_11445", "CommentEnum_11445", "fi-er-common", new Object[0]);
	}	


	public static String getCode11446() {
		return ResManager.loadKDString("评论_11446", "CommentEnum_11446", "fi-er-common", new Object[0]);
	}

	public static String getCode11447() {
		return ResManager.loadKDString("评论_11447", "CommentEnum_11447", "fi-er-common", new Object[0]);
	}		

	public static String getCode11448() {
		return ResManager.loadKDString("评论_11448", "CommentEnum_11448", "fi-er-common", new Object[0]);
	}	


	public static String getCode11449() {
		return ResManager.loadKDString("评论_11449", "CommentEnum_11449", "fi-er-common", new Object[0]);
	}	


	public static String getCode11450() {
		return ResManager.loadKDString("评论_11450", "CommentEnum_11450", "fi-er-common", new Object[0]);
	}

	public static String getCode11451() {
		return ResManager.loadKDString("评论_11451", "CommentEnum_11451", "fi-er-common", new Object[0]);
	}		

	public static String getCode11452() {
		return ResManager.loadKDString("评论_11452", "CommentEnum_11452", "fi-er-common", new Object[0]);
	}	


	public static String getCode11453() {
		return ResManager.loadKDString("评论_11453", "CommentEnum_11453", "fi-er-common", new Object[0]);
	}	


	public static String getCode11454() {
		return ResManager.loadKDString("评论_11454", "CommentEnum_11454", "fi-er-common", new Object[0]);
	}

	public static String getCode11455() {
		return ResManager.loadKDString("评论_11455", "CommentEnum_11455", "fi-er-common", new Object[0]);
	}		

	public static String getCode11456() {
		return ResManager.loadKDString("评论_11456", "CommentEnum_11456", "fi-er-common", new Object[0]);
	}	


	public static String getCode11457() {
		return ResManager.loadKDString("评论_11457", "CommentEnum_11457", "fi-er-common", new Object[0]);
	}	


	public static String getCode11458() {
		return ResManager.loadKDString("评论_11458", "CommentEnum_11458", "fi-er-common", new Object[0]);
	}

	public static String getCode11459() {
		return ResManager.loadKDString("评论_11459", "CommentEnum_11459", "fi-er-common", new Object[0]);
	}		

	public static String getCode11460() {
		return ResManager.loadKDString("评论_11460", "CommentEnum_11460", "fi-er-common", new Object[0]);
	}	


	public static String getCode11461() {
		return ResManager.loadKDString("评论_11461", "CommentEnum_11461", "fi-er-common", new Object[0]);
	}	


	public static String getCode11462() {
		return ResManager.loadKDString("评论_11462", "CommentEnum_11462", "fi-er-common", new Object[0]);
	}

	public static String getCode11463() {
		return ResManager.loadKDString("评论_11463", "CommentEnum_11463", "fi-er-common", new Object[0]);
	}		

	public static String getCode11464() {
		return ResManager.loadKDString("评论_11464", "CommentEnum_11464", "fi-er-common", new Object[0]);
	}	


	public static String getCode11465() {
		return ResManager.loadKDString("评论_11465", "CommentEnum_11465", "fi-er-common", new Object[0]);
	}	


	public static String getCode11466() {
		return ResManager.loadKDString("评论_11466", "CommentEnum_11466", "fi-er-common", new Object[0]);
	}

	public static String getCode11467() {
		return ResManager.loadKDString("评论_11467", "CommentEnum_11467", "fi-er-common", new Object[0]);
	}		

	public static String getCode11468() {
		return ResManager.loadKDString("评论_11468", "CommentEnum_11468", "fi-er-common", new Object[0]);
	}	


	public static String getCode11469() {
		return ResManager.loadKDString("评论_11469", "CommentEnum_11469", "fi-er-common", new Object[0]);
	}	


	public static String getCode11470() {
		return ResManager.loadKDString("评论_11470", "CommentEnum_11470", "fi-er-common", new Object[0]);
	}

	public static String getCode11471() {
		return ResManager.loadKDString("评论_11471", "CommentEnum_11471", "fi-er-common", new Object[0]);
	}		

	public static String getCode11472() {
		return ResManager.loadKDString("评论_11472", "CommentEnum_11472", "fi-er-common", new Object[0]);
	}	


	public static String getCode11473() {
		return ResManager.loadKDString("评论_11473", "CommentEnum_11473", "fi-er-common", new Object[0]);
	}	


	public static String getCode11474() {
		return ResManager.loadKDString("评论_11474", "CommentEnum_11474", "fi-er-common", new Object[0]);
	}

	public static String getCode11475() {
		return ResManager.loadKDString("评论_11475", "CommentEnum_11475", "fi-er-common", new Object[0]);
	}		

	public static String getCode11476() {
		return ResManager.loadKDString("评论_11476", "CommentEnum_11476", "fi-er-common", new Object[0]);
	}	


	public static String getCode11477() {
		return ResManager.loadKDString("评论_11477", "CommentEnum_11477", "fi-er-common", new Object[0]);
	}	


	public static String getCode11478() {
		return ResManager.loadKDString("评论_11478", "CommentEnum_11478", "fi-er-common", new Object[0]);
	}

	public static String getCode11479() {
		return ResManager.loadKDString("评论_11479", "CommentEnum_11479", "fi-er-common", new Object[0]);
	}		

	public static String getCode11480() {
		return ResManager.loadKDString("评论_11480", "CommentEnum_11480", "fi-er-common", new Object[0]);
	}	


	public static String getCode11481() {
		return ResManager.loadKDString("评论_11481", "CommentEnum_11481", "fi-er-common", new Object[0]);
	}	


	public static String getCode11482() {
		return ResManager.loadKDString("评论_11482", "CommentEnum_11482", "fi-er-common", new Object[0]);
	}

	public static String getCode11483() {
		return ResManager.loadKDString("评论_11483", "CommentEnum_11483", "fi-er-common", new Object[0]);
	}		

	public static String getCode11484() {
		return ResManager.loadKDString("评论_11484", "CommentEnum_11484", "fi-er-common", new Object[0]);
	}	


	public static String getCode11485() {
		return ResManager.loadKDString("评论_11485", "CommentEnum_11485", "fi-er-common", new Object[0]);
	}	


	public static String getCode11486() {
		return ResManager.loadKDString("评论_11486", "CommentEnum_11486", "fi-er-common", new Object[0]);
	}

	public static String getCode11487() {
		return ResManager.loadKDString("评论_11487", "CommentEnum_11487", "fi-er-common", new Object[0]);
	}		

	public static String getCode11488() {
		return ResManager.loadKDString("评论_11488", "CommentEnum_11488", "fi-er-common", new Object[0]);
	}	


	public static String getCode11489() {
		return ResManager.loadKDString("评论_11489", "CommentEnum_11489", "fi-er-common", new Object[0]);
	}	


	public static String getCode11490() {
		return ResManager.loadKDString("评论_11490", "CommentEnum_11490", "fi-er-common", new Object[0]);
	}

	public static String getCode11491() {
		return ResManager.loadKDString("评论_11491", "CommentEnum_11491", "fi-er-common", new Object[0]);
	}		

	public static String getCode11492() {
		return ResManager.loadKDString("评论_11492", "CommentEnum_11492", "fi-er-common", new Object[0]);
	}	


	public static String getCode11493() {
		return ResManager.loadKDString("评论_11493", "CommentEnum_11493", "fi-er-common", new Object[0]);
	}	


	public static String getCode11494() {
		return ResManager.loadKDString("评论_11494", "CommentEnum_11494", "fi-er-common", new Object[0]);
	}

	public static String getCode11495() {
		return ResManager.loadKDString("评论_11495", "CommentEnum_11495", "fi-er-common", new Object[0]);
	}		

	public static String getCode11496() {
		return ResManager.loadKDString("评论_11496", "CommentEnum_11496", "fi-er-common", new Object[0]);
	}	


	public static String getCode11497() {
		return ResManager.loadKDString("评论_11497", "CommentEnum_11497", "fi-er-common", new Object[0]);
	}	


	public static String getCode11498() {
		return ResManager.loadKDString("评论_11498", "CommentEnum_11498", "fi-er-common", new Object[0]);
	}

	public static String getCode11499() {
		return ResManager.loadKDString("评论_11499", "CommentEnum_11499", "fi-er-common", new Object[0]);
	}		


	CommentEnum(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}  
}
