package kd.fi.er.business.trip.util;

import kd.bos.dataentity.resource.ResManager;

// Static getters, each returning a localized comment string loaded by its numeric key.
public enum CommentEnum {
	;

	/**
	 * 评论_10377
	 */
	public static String getCode10377() {
		return ResManager.loadKDString("评论_10377", "CommentEnum_10377", "fi-er-common");
	}

	/**
	 * 评论_10378
	 */
	public static String getCode10378() {
		return ResManager.loadKDString("评论_10378", "CommentEnum_10378", "fi-er-common");
	}

	/**
	 * 评论_10379
	 */
	public static String getCode10379() {
		return ResManager.loadKDString("评论_10379", "CommentEnum_10379", "fi-er-common");
	}

	/**
	 * 评论_10380
	 */
	public static String getCode10380() {
		return ResManager.loadKDString("评论_10380", "CommentEnum_10380", "fi-er-common");
	}

	/**
	 * 评论_10381
	 */
	public static String getCode10381() {
		return ResManager.loadKDString("评论_10381", "CommentEnum_10381", "fi-er-common");
	}

	/**
	 * 评论_10382
	 */
	public static String getCode10382() {
		return ResManager.loadKDString("评论_10382", "CommentEnum_10382", "fi-er-common");
	}

	/**
	 * 评论_10383
	 */
	public static String getCode10383() {
		return ResManager.loadKDString("评论_10383", "CommentEnum_10383", "fi-er-common");
	}

	/**
	 * 评论_10384
	 */
	public static String getCode10384() {
		return ResManager.loadKDString("评论_10384", "CommentEnum_10384", "fi-er-common");
	}

	/**
	 * 评论_10385
	 */
	public static String getCode10385() {
		return ResManager.loadKDString("评论_10385", "CommentEnum_10385", "fi-er-common");
	}

	/**
	 * 评论_10386
	 */
	public static String getCode10386() {
		return ResManager.loadKDString("评论_10386", "CommentEnum_10386", "fi-er-common");
	}

	/**
	 * 评论_10387
	 */
	public static String getCode10387() {
		return ResManager.loadKDString("评论_10387", "CommentEnum_10387", "fi-er-common");
	}

	/**
	 * 评论_10388
	 */
	public static String getCode10388() {
		return ResManager.loadKDString("评论_10388", "CommentEnum_10388", "fi-er-common");
	}

	/**
	 * 评论_10389
	 */
	public static String getCode10389() {
		return ResManager.loadKDString("评论_10389", "CommentEnum_10389", "fi-er-common");
	}

	/**
	 * 评论_10390
	 */
	public static String getCode10390() {
		return ResManager.loadKDString("评论_10390", "CommentEnum_10390", "fi-er-common");
	}

	/**
	 * 评论_10391
	 */
	public static String getCode10391() {
		return ResManager.loadKDString("评论_10391", "CommentEnum_10391", "fi-er-common");
	}

	/**
	 * 评论_10392
	 */
	public static String getCode10392() {
		return ResManager.loadKDString("评论_10392", "CommentEnum_10392", "fi-er-common");
	}

	/**
	 * 评论_10393
	 */
	public static String getCode10393() {
		return ResManager.loadKDString("评论_10393", "CommentEnum_10393", "fi-er-common");
	}

	/**
	 * 评论_10394
	 */
	public static String getCode10394() {
		return ResManager.loadKDString("评论_10394", "CommentEnum_10394", "fi-er-common");
	}

	/**
	 * 评论_10395
	 */
	public static String getCode10395() {
		return ResManager.loadKDString("评论_10395", "CommentEnum_10395", "fi-er-common");
	}

	/**
	 * 评论_10396
	 */
	public static String getCode10396() {
		return ResManager.loadKDString("评论_10396", "CommentEnum_10396", "fi-er-common");
	}

	/**
	 * 评论_10397
	 */
	public static String getCode10397() {
		return ResManager.loadKDString("评论_10397", "CommentEnum_10397", "fi-er-common");
	}

	/**
	 * 评论_10398
	 */
	public static String getCode10398() {
		return ResManager.loadKDString("评论_10398", "CommentEnum_10398", "fi-er-common");
	}

	/**
	 * 评论_10399
	 */
	public static String getCode10399() {
		return ResManager.loadKDString("评论_10399", "CommentEnum_10399", "fi-er-common");
	}

	/**
	 * 评论_10400
	 */
	public static String getCode10400() {
		return ResManager.loadKDString("评论_10400", "CommentEnum_10400", "fi-er-common");
	}

	/**
	 * 评论_10401
	 */
	public static String getCode10401() {
		return ResManager.loadKDString("评论_10401", "CommentEnum_10401", "fi-er-common");
	}

	/**
	 * 评论_10402
	 */
	public static String getCode10402() {
		return ResManager.loadKDString("评论_10402", "CommentEnum_10402", "fi-er-common");
	}

	/**
	 * 评论_10403
	 */
	public static String getCode10403() {
		return ResManager.loadKDString("评论_10403", "CommentEnum_10403", "fi-er-common");
	}

	/**
	 * 评论_10404
	 */
	public static String getCode10404() {
		return ResManager.loadKDString("评论_10404", "CommentEnum_10404", "fi-er-common");
	}

	/**
	 * 评论_10405
	 */
	public static String getCode10405() {
		return ResManager.loadKDString("评论_10405", "CommentEnum_10405", "fi-er-common");
	}

	/**
	 * 评论_10406
	 */
	public static String getCode10406() {
		return ResManager.loadKDString("评论_10406", "CommentEnum_10406", "fi-er-common");
	}

	/**
	 * 评论_10407
	 */
	public static String getCode10407() {
		return ResManager.loadKDString("评论_10407", "CommentEnum_10407", "fi-er-common");
	}

	/**
	 * 评论_10408
	 */
	public static String getCode10408() {
		return ResManager.loadKDString("评论_10408", "CommentEnum_10408", "fi-er-common");
	}

	/**
	 * 评论_10409
	 */
	public static String getCode10409() {
		return ResManager.loadKDString("评论_10409", "CommentEnum_10409", "fi-er-common");
	}

	/**
	 * 评论_10410
	 */
	public static String getCode10410() {
		return ResManager.loadKDString("评论_10410", "CommentEnum_10410", "fi-er-common");
	}

	/**
	 * 评论_10411
	 */
	public static String getCode10411() {
		return ResManager.loadKDString("评论_10411", "CommentEnum_10411", "fi-er-common");
	}

	/**
	 * 评论_10412
	 */
	public static String getCode10412() {
		return ResManager.loadKDString("评论_10412", "CommentEnum_10412", "fi-er-common");
	}

	/**
	 * 评论_10413
	 */
	public static String getCode10413() {
		return ResManager.loadKDString("评论_10413", "CommentEnum_10413", "fi-er-common");
	}

	/**
	 * 评论_10414
	 */
	public static String getCode10414() {
		return ResManager.loadKDString("评论_10414", "CommentEnum_10414", "fi-er-common");
	}

	/**
	 * 评论_10415
	 */
	public static String getCode10415() {
		return ResManager.loadKDString("评论_10415", "CommentEnum_10415", "fi-er-common");
	}

	/**
	 * 评论_10416
	 */
	public static String getCode10416() {
		return ResManager.loadKDString("评论_10416", "CommentEnum_10416", "fi-er-common");
	}

	/**
	 * 评论_10417
	 */
	public static String getCode10417() {
		return ResManager.loadKDString("评论_10417", "CommentEnum_10417", "fi-er-common");
	}

	/**
	 * 评论_10418
	 */
	public static String getCode10418() {
		return ResManager.loadKDString("评论_10418", "CommentEnum_10418", "fi-er-common");
	}

	/**
	 * 评论_10419
	 */
	public static String getCode10419() {
		return ResManager.loadKDString("评论_10419", "CommentEnum_10419", "fi-er-common");
	}

	/**
	 * 评论_10420
	 */
	public static String getCode10420() {
		return ResManager.loadKDString("评论_10420", "CommentEnum_10420", "fi-er-common");
	}

	/**
	 * 评论_10421
	 */
	public static String getCode10421() {
		return ResManager.loadKDString("评论_10421", "CommentEnum_10421", "fi-er-common");
	}

	/**
	 * 评论_10422
	 */
	public static String getCode10422() {
		return ResManager.loadKDString("评论_10422", "CommentEnum_10422", "fi-er-common");
	}

	/**
	 * 评论_10423
	 */
	public static String getCode10423() {
		return ResManager.loadKDString("评论_10423", "CommentEnum_10423", "fi-er-common");
	}

	/**
	 * 评论_10424
	 */
	public static String getCode10424() {
		return ResManager.loadKDString("评论_10424", "CommentEnum_10424", "fi-er-common");
	}

	/**
	 * 评论_10425
	 */
	public static String getCode10425() {
		return ResManager.loadKDString("评论_10425", "CommentEnum_10425", "fi-er-common");
	}

	/**
	 * 评论_10426
	 */
	public static String getCode10426() {
		return ResManager.loadKDString("评论_10426", "CommentEnum_10426", "fi-er-common");
	}

	/**
	 * 评论_10427
	 */
	public static String getCode10427() {
		return ResManager.loadKDString("评论_10427", "CommentEnum_10427", "fi-er-common");
	}

	/**
	 * 评论_10428
	 */
	public static String getCode10428() {
		return ResManager.loadKDString("评论_10428", "CommentEnum_10428", "fi-er-common");
	}

	/**
	 * 评论_10429
	 */
	public static String getCode10429() {
		return ResManager.loadKDString("评论_10429", "CommentEnum_10429", "fi-er-common");
	}

	/**
	 * 评论_10430
	 */
	public static String getCode10430() {
		return ResManager.loadKDString("评论_10430", "CommentEnum_10430", "fi-er-common");
	}

	/**
	 * 评论_10431
	 */
	public static String getCode10431() {
		return ResManager.loadKDString("评论_10431", "CommentEnum_10431", "fi-er-common");
	}

	/**
	 * 评论_10432
	 */
	public static String getCode10432() {
		return ResManager.loadKDString("评论_10432", "CommentEnum_10432", "fi-er-common");
	}

	/**
	 * 评论_10433
	 */
	public static String getCode10433() {
		return ResManager.loadKDString("评论_10433", "CommentEnum_10433", "fi-er-common");
	}

	/**
	 * 评论_10434
	 */
	public static String getCode10434() {
		return ResManager.loadKDString("评论_10434", "CommentEnum_10434", "fi-er-common");
	}

	/**
	 * 评论_10435
	 */
	public static String getCode10435() {
		return ResManager.loadKDString("评论_10435", "CommentEnum_10435", "fi-er-common");
	}

	/**
	 * 评论_10436
	 */
	public static String getCode10436() {
		return ResManager.loadKDString("评论_10436", "CommentEnum_10436", "fi-er-common");
	}

	/**
	 * 评论_10437
	 */
	public static String getCode10437() {
		return ResManager.loadKDString("评论_10437", "CommentEnum_10437", "fi-er-common");
	}

	/**
	 * 评论_10438
	 */
	public static String getCode10438() {
		return ResManager.loadKDString("评论_10438", "CommentEnum_10438", "fi-er-common");
	}

	/**
	 * 评论_10439
	 */
	public static String getCode10439() {
		return ResManager.loadKDString("评论_10439", "CommentEnum_10439", "fi-er-common");
	}

	/**
	 * 评论_10440
	 */
	public static String getCode10440() {
		return ResManager.loadKDString("评论_10440", "CommentEnum_10440", "fi-er-common");
	}

	/**
	 * 评论_10441
	 */
	public static String getCode10441() {
		return ResManager.loadKDString("评论_10441", "CommentEnum_10441", "fi-er-common");
	}

	/**
	 * 评论_10442
	 */
	public static String getCode10442() {
		return ResManager.loadKDString("评论_10442", "CommentEnum_10442", "fi-er-common");
	}

	/**
	 * 评论_10443
	 */
	public static String getCode10443() {
		return ResManager.loadKDString("评论_10443", "CommentEnum_10443", "fi-er-common");
	}

	/**
	 * 评论_10444
	 */
	public static String getCode10444() {
		return ResManager.loadKDString("评论_10444", "CommentEnum_10444", "fi-er-common");
	}

	/**
	 * 评论_10445
	 */
	public static String getCode10445() {
		return ResManager.loadKDString("评论_10445", "CommentEnum_10445", "fi-er-common");
	}

	/**
	 * 评论_10446
	 */
	public static String getCode10446() {
		return ResManager.loadKDString("评论_10446", "CommentEnum_10446", "fi-er-common");
	}

	/**
	 * 评论_10447
	 */
	public static String getCode10447() {
		return ResManager.loadKDString("评论_10447", "CommentEnum_10447", "fi-er-common");
	}

	/**
	 * 评论_10448
	 */
	public static String getCode10448() {
		return ResManager.loadKDString("评论_10448", "CommentEnum_10448", "fi-er-common");
	}

	/**
	 * 评论_10449
	 */
	public static String getCode10449() {
		return ResManager.loadKDString("评论_10449", "CommentEnum_10449", "fi-er-common");
	}

	/**
	 * 评论_10450
	 */
	public static String getCode10450() {
		return ResManager.loadKDString("评论_10450", "CommentEnum_10450", "fi-er-common");
	}

	/**
	 * 评论_10451
	 */
	public static String getCode10451() {
		return ResManager.loadKDString("评论_10451", "CommentEnum_10451", "fi-er-common");
	}

	/**
	 * 评论_10452
	 */
	public static String getCode10452() {
		return ResManager.loadKDString("评论_10452", "CommentEnum_10452", "fi-er-common");
	}

	/**
	 * 评论_10453
	 */
	public static String getCode10453() {
		return ResManager.loadKDString("评论_10453", "CommentEnum_10453", "fi-er-common");
	}

	/**
	 * 评论_10454
	 */
	public static String getCode10454() {
		return ResManager.loadKDString("评论_10454", "CommentEnum_10454", "fi-er-common");
	}

	/**
	 * 评论_10455
	 */
	public static String getCode10455() {
		return ResManager.loadKDString("评论_10455", "CommentEnum_10455", "fi-er-common");
	}

	/**
	 * 评论_10456
	 */
	public static String getCode10456() {
		return ResManager.loadKDString("评论_10456", "CommentEnum_10456", "fi-er-common");
	}

	/**
	 * 评论_10457
	 */
	public static String getCode10457() {
		return ResManager.loadKDString("评论_10457", "CommentEnum_10457", "fi-er-common");
	}

	/**
	 * 评论_10458
	 */
	public static String getCode10458() {
		return ResManager.loadKDString("评论_10458", "CommentEnum_10458", "fi-er-common");
	}

	/**
	 * 评论_10459
	 */
	public static String getCode10459() {
		return ResManager.loadKDString("评论_10459", "CommentEnum_10459", "fi-er-common");
	}

	/**
	 * 评论_10460
	 */
	public static String getCode10460() {
		return ResManager.loadKDString("评论_10460", "CommentEnum_10460", "fi-er-common");
	}

	/**
	 * 评论_10461
	 */
	public static String getCode10461() {
		return ResManager.loadKDString("评论_10461", "CommentEnum_10461", "fi-er-common");
	}

	/**
	 * 评论_10462
	 */
	public static String getCode10462() {
		return ResManager.loadKDString("评论_10462", "CommentEnum_10462", "fi-er-common");
	}

	/**
	 * 评论_10463
	 */
	public static String getCode10463() {
		return ResManager.loadKDString("评论_10463", "CommentEnum_10463", "fi-er-common");
	}

	/**
	 * 评论_10464
	 */
	public static String getCode10464() {
		return ResManager.loadKDString("评论_10464", "CommentEnum_10464", "fi-er-common");
	}

	/**
	 * 评论_10465
	 */
	public static String getCode10465() {
		return ResManager.loadKDString("评论_10465", "CommentEnum_10465", "fi-er-common");
	}

	/**
	 * 评论_10466
	 */
	public static String getCode10466() {
		return ResManager.loadKDString("评论_10466", "CommentEnum_10466", "fi-er-common");
	}

	/**
	 * 评论_10467
	 */
	public static String getCode10467() {
		return ResManager.loadKDString("评论_10467", "CommentEnum_10467", "fi-er-common");
	}

	/**
	 * 评论_10468
	 */
	public static String getCode10468() {
		return ResManager.loadKDString("评论_10468", "CommentEnum_10468", "fi-er-common");
	}

	/**
	 * 评论_10469
	 */
	public static String getCode10469() {
		return ResManager.loadKDString("评论_10469", "CommentEnum_10469", "fi-er-common");
	}

	/**
	 * 评论_10470
	 */
	public static String getCode10470() {
		return ResManager.loadKDString("评论_10470", "CommentEnum_10470", "fi-er-common");
	}

	/**
	 * 评论_10471
	 */
	public static String getCode10471() {
		return ResManager.loadKDString("评论_10471", "CommentEnum_10471", "fi-er-common");
	}

	/**
	 * 评论_10472
	 */
	public static String getCode10472() {
		return ResManager.loadKDString("评论_10472", "CommentEnum_10472", "fi-er-common");
	}

	/**
	 * 评论_10473
	 */
	public static String getCode10473() {
		return ResManager.loadKDString("评论_10473", "CommentEnum_10473", "fi-er-common");
	}

	/**
	 * 评论_10474
	 */
	public static String getCode10474() {
		return ResManager.loadKDString("评论_10474", "CommentEnum_10474", "fi-er-common");
	}

	/**
	 * 评论_10475
	 */
	public static String getCode10475() {
		return ResManager.loadKDString("评论_10475", "CommentEnum_10475", "fi-er-common");
	}

	/**
	 * 评论_10476
	 */
	public static String getCode10476() {
		return ResManager.loadKDString("评论_10476", "CommentEnum_10476", "fi-er-common");
	}

	/**
	 * 评论_10477
	 */
	public static String getCode10477() {
		return ResManager.loadKDString("评论_10477", "CommentEnum_10477", "fi-er-common");
	}

	/**
	 * 评论_10478
	 */
	public static String getCode10478() {
		return ResManager.loadKDString("评论_10478", "CommentEnum_10478", "fi-er-common");
	}

	/**
	 * 评论_10479
	 */
	public static String getCode10479() {
		return ResManager.loadKDString("评论_10479", "CommentEnum_10479", "fi-er-common");
	}

	/**
	 * 评论_10480
	 */
	public static String getCode10480() {
		return ResManager.loadKDString("评论_10480", "CommentEnum_10480", "fi-er-common");
	}

	/**
	 * 评论_10481
	 */
	public static String getCode10481() {
		return ResManager.loadKDString("评论_10481", "CommentEnum_10481", "fi-er-common");
	}

	/**
	 * 评论_10482
	 */
	public static String getCode10482() {
		return ResManager.loadKDString("评论_10482", "CommentEnum_10482", "fi-er-common");
	}

	/**
	 * 评论_10483
	 */
	public static String getCode10483() {
		return ResManager.loadKDString("评论_10483", "CommentEnum_10483", "fi-er-common");
	}

	/**
	 * 评论_10484
	 */
	public static String getCode10484() {
		return ResManager.loadKDString("评论_10484", "CommentEnum_10484", "fi-er-common");
	}

	/**
	 * 评论_10485
	 */
	public static String getCode10485() {
		return ResManager.loadKDString("评论_10485", "CommentEnum_10485", "fi-er-common");
	}

	/**
	 * 评论_10486
	 */
	public static String getCode10486() {
		return ResManager.loadKDString("评论_10486", "CommentEnum_10486", "fi-er-common");
	}

	/**
	 * 评论_10487
	 */
	public static String getCode10487() {
		return ResManager.loadKDString("评论_10487", "CommentEnum_10487", "fi-er-common");
	}

	/**
	 * 评论_10488
	 */
	public static String getCode10488() {
		return ResManager.loadKDString("评论_10488", "CommentEnum_10488", "fi-er-common");
	}

	/**
	 * 评论_10489
	 */
	public static String getCode10489() {
		return ResManager.loadKDString("评论_10489", "CommentEnum_10489", "fi-er-common");
	}

	/**
	 * 评论_10490
	 */
	public static String getCode10490() {
		return ResManager.loadKDString("评论_10490", "CommentEnum_10490", "fi-er-common");
	}

	/**
	 * 评论_10491
	 */
	public static String getCode10491() {
		return ResManager.loadKDString("评论_10491", "CommentEnum_10491", "fi-er-common");
	}

	/**
	 * 评论_10492
	 */
	public static String getCode10492() {
		return ResManager.loadKDString("评论_10492", "CommentEnum_10492", "fi-er-common");
	}

	/**
	 * 评论_10493
	 */
	public static String getCode10493() {
		return ResManager.loadKDString("评论_10493", "CommentEnum_10493", "fi-er-common");
	}

	/**
	 * 评论_10494
	 */
	public static String getCode10494() {
		return ResManager.loadKDString("评论_10494", "CommentEnum_10494", "fi-er-common");
	}

	/**
	 * 评论_10495
	 */
	public static String getCode10495() {
		return ResManager.loadKDString("评论_10495", "CommentEnum_10495", "fi-er-common");
	}

	/**
	 * 评论_10496
	 */
	public static String getCode10496() {
		return ResManager.loadKDString("评论_10496", "CommentEnum_10496", "fi-er-common");
	}

	/**
	 * 评论_10497
	 */
	public static String getCode10497() {
		return ResManager.loadKDString("评论_10497", "CommentEnum_10497", "fi-er-common");
	}

	/**
	 * 评论_10498
	 */
	public static String getCode10498() {
		return ResManager.loadKDString("评论_10498", "CommentEnum_10498", "fi-er-common");
	}

	/**
	 * 评论_10499
	 */
	public static String getCode10499() {
		return ResManager.loadKDString("评论_10499", "CommentEnum_10499", "fi-er-common");
	}

	/**
	 * 评论_10500
	 */
	public static String getCode10500() {
		return ResManager.loadKDString("评论_10500", "CommentEnum_10500", "fi-er-common");
	}

	/**
	 * 评论_10501
	 */
	public static String getCode10501() {
		return ResManager.loadKDString("评论_10501", "CommentEnum_10501", "fi-er-common");
	}

	/**
	 * 评论_10502
	 */
	public static String getCode10502() {
		return ResManager.loadKDString("评论_10502", "CommentEnum_10502", "fi-er-common");
	}

}
