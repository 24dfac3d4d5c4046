-- The tables and columns that the project's own SQL names, for the stand-in's in-memory H2 database
-- (kd.bos.db.H2 runs this file once, when it first opens the database). Plain tables: no keys, no constraints.

-- 005_mservice (upgrade services) and 006_report

CREATE TABLE t_er_kdinvoicecfg (
    fid BIGINT,
    forgid BIGINT,
    ffirmname VARCHAR(255),
    fenable VARCHAR(10),
    ftaxregnum VARCHAR(255),
    fclient_id VARCHAR(255),
    fclient_secret VARCHAR(255),
    fencrypt_key VARCHAR(255),
    freimed_ci VARCHAR(10),
    fnamenotmatch_ci VARCHAR(10),
    ftaxnumnotmatch_ci VARCHAR(10),
    fchecknotpass_ci VARCHAR(10),
    fsumexpnull VARCHAR(10),
    fbuyernamele5_ci VARCHAR(10),
    fclients VARCHAR(255),
    fclientkey VARCHAR(255)
);

-- The invoice cloud settings also have a table in the system database (route "sys"), where an upgrade moves them.
CREATE SCHEMA sys;
CREATE TABLE sys.t_er_kdinvoicecfg (
    fid BIGINT,
    forgid BIGINT,
    ffirmname VARCHAR(255),
    fenable VARCHAR(10),
    ftaxregnum VARCHAR(255),
    fclient_id VARCHAR(255),
    fclient_secret VARCHAR(255),
    fencrypt_key VARCHAR(255),
    freimed_ci VARCHAR(10),
    fnamenotmatch_ci VARCHAR(10),
    ftaxnumnotmatch_ci VARCHAR(10),
    fchecknotpass_ci VARCHAR(10),
    fsumexpnull VARCHAR(10),
    fbuyernamele5_ci VARCHAR(10),
    fclients VARCHAR(255),
    fclientkey VARCHAR(255)
);

CREATE TABLE t_er_triparea (
    fid BIGINT,
    fmulcombofield VARCHAR(4000)
);

CREATE TABLE t_er_tripareadateentry (
    fentryid BIGINT,
    fid BIGINT,
    fseq INT,
    fstartmonth INT,
    fstartday INT,
    fendmonth INT,
    fendday INT
);

CREATE TABLE t_er_pubreimaccinfo (
    fid BIGINT,
    famount DECIMAL(23,10),
    fispaynow VARCHAR(10),
    foriaccbalanceamount DECIMAL(23,10),
    fpayerbankid BIGINT,
    fquotetype VARCHAR(255),
    faccnotpayamount DECIMAL(23,10),
    fpaymodeid BIGINT,
    frecsrcbillid BIGINT,
    fpayeraccount01 VARCHAR(255),
    fentryrepaydate TIMESTAMP,
    frecsrcbillno VARCHAR(255),
    fseq BIGINT,
    fcustomer BIGINT,
    fpayeraccountname VARCHAR(255),
    fpayeraccount VARCHAR(255),
    faccbalanceamount DECIMAL(23,10),
    foriamount DECIMAL(23,10),
    faccpayedamount DECIMAL(23,10),
    frecsrcentryid BIGINT,
    fentrystatus VARCHAR(255),
    fentryid BIGINT,
    fsupplier BIGINT,
    fpayername VARCHAR(255),
    faccountcurrency BIGINT,
    fpayeraccount02 VARCHAR(255),
    fpayertype VARCHAR(255),
    foriaccnotpayamount DECIMAL(23,10),
    fcasorg BIGINT,
    fbanklogo VARCHAR(255),
    fpayerid BIGINT,
    fexchangerate DECIMAL(23,10),
    fbuildedamount DECIMAL(23,10),
    foriaccpayedamount DECIMAL(23,10)
);

CREATE TABLE t_er_pubreimbill (
    fid BIGINT,
    fbillno VARCHAR(255),
    fapproveamount DECIMAL(23,10),
    fonaccountamount DECIMAL(23,10),
    foffsetinvoiceno VARCHAR(255),
    fstdbilltype BIGINT,
    fbizdate TIMESTAMP,
    fbillpayertype VARCHAR(255),
    foffsetamount DECIMAL(23,10),
    fimagenumber VARCHAR(255),
    fassetorgid BIGINT,
    fcreatetime TIMESTAMP,
    fsharemethod VARCHAR(255),
    fispaybyhead VARCHAR(255),
    fis_all_einvoice VARCHAR(255),
    fpayedamount DECIMAL(23,10),
    fcostdeptid BIGINT,
    fhasvoucher VARCHAR(255),
    fstdreimbursetype VARCHAR(255),
    fiscurrency VARCHAR(255),
    fisshared VARCHAR(255),
    fbookeddate TIMESTAMP,
    fpayamount DECIMAL(23,10),
    fautomapinvoice VARCHAR(255),
    fassettype VARCHAR(255),
    fpaycompanyid BIGINT,
    fhead_paydate TIMESTAMP,
    fbillpayerid BIGINT,
    forgid BIGINT,
    fnoinvoice VARCHAR(255),
    fisonaccount VARCHAR(255),
    fisoverbudget VARCHAR(255),
    fprojectsharecount BIGINT,
    fcurrencyid BIGINT,
    fmodifierid BIGINT,
    fsharedamount DECIMAL(23,10),
    fneedimagescan VARCHAR(255),
    fstdcostcenterid BIGINT,
    funauditmsg VARCHAR(255),
    fformid VARCHAR(255),
    fabovequota VARCHAR(255),
    fauditorid BIGINT,
    fcompanyid BIGINT,
    finvoiceoffsetamount DECIMAL(23,10),
    fdescription VARCHAR(255),
    fapplierpositionstr VARCHAR(255),
    fauditdate TIMESTAMP,
    freimburseamount DECIMAL(23,10),
    fnextauditor VARCHAR(255),
    ftel VARCHAR(255),
    fnotpayamount DECIMAL(23,10),
    fmonthrulestartdate TIMESTAMP,
    freimbursecurrency BIGINT,
    fapplierid BIGINT,
    fsourcebilltype VARCHAR(255),
    fsharerule VARCHAR(255),
    fprojecttype BIGINT,
    fwithholdingamount DECIMAL(23,10),
    freimbursetype VARCHAR(255),
    fisneedinstall VARCHAR(255),
    fcostcompanyid BIGINT,
    fproxytax VARCHAR(255),
    fmonthruleenddate TIMESTAMP,
    fbillstatus VARCHAR(255),
    fisbeforeshare VARCHAR(255),
    fauditopinion VARCHAR(255),
    fmodifytime TIMESTAMP,
    finvokeinvoicecloud VARCHAR(255),
    fiscrepayablebill VARCHAR(255),
    fcreatorid BIGINT,
    fpaycurrency BIGINT,
    ftarbillstatus VARCHAR(255),
    ftotalaccloanamount DECIMAL(23,10),
    fneedsuppleinvoice VARCHAR(255)
);

CREATE TABLE t_er_invoicetype (
    fid BIGINT,
    fmasterid BIGINT,
    fnumber VARCHAR(255),
    fcreatetime TIMESTAMP,
    fmodifytime TIMESTAMP,
    fstatus VARCHAR(10),
    fenable VARCHAR(10),
    fisdefault VARCHAR(10)
);

CREATE TABLE t_er_invoicetype_l (
    fid BIGINT,
    fpkid VARCHAR(255),
    flocaleid VARCHAR(10),
    fname VARCHAR(255)
);

CREATE TABLE t_er_expensedetail (
    fdetailid BIGINT,
    fprice DECIMAL(23,10),
    fexchangerate DECIMAL(23,10),
    fcurprice DECIMAL(23,10),
    freimctldeptid BIGINT
);

CREATE TABLE t_er_pubreimexpdet (
    fdetailid BIGINT,
    fprice DECIMAL(23,10),
    fexchangerate DECIMAL(23,10),
    fcurprice DECIMAL(23,10),
    fstdentrycostcenterid BIGINT,
    fairportconstructionfee DECIMAL(23,10),
    fdeductibletax DECIMAL(23,10),
    fiscrepayableentry VARCHAR(255),
    finvoicelink VARCHAR(255),
    fcontractitemid BIGINT,
    fremark VARCHAR(255),
    fentrycostcompanyid BIGINT,
    fitemfrom VARCHAR(255),
    fseq BIGINT,
    fprojectid BIGINT,
    fentrycostdeptid BIGINT,
    fhappendate TIMESTAMP,
    fexpebalanceamount DECIMAL(23,10),
    fissettle VARCHAR(255),
    fexporiwithholdingamount DECIMAL(23,10),
    fcurproxyamt DECIMAL(23,10),
    fwbsrcbilltype VARCHAR(255),
    fsubjectmatter VARCHAR(255),
    forisharedamount DECIMAL(23,10),
    fwbsrcbillid BIGINT,
    fentrycontractname VARCHAR(255),
    fassetstoreplace BIGINT,
    fassetquantity BIGINT,
    fexpenseitemid BIGINT,
    fentryproducttype BIGINT,
    fentryprojectno VARCHAR(255),
    fwbexchangrate DECIMAL(23,10),
    fexpeapprovecurramount DECIMAL(23,10),
    fserialno VARCHAR(255),
    fassetcat BIGINT,
    fexpentrystatus VARCHAR(255),
    fsharedamount DECIMAL(23,10),
    fwbcurrency BIGINT,
    fpricewithtax DECIMAL(23,10),
    fexpwithholdingamount DECIMAL(23,10),
    ftaxamount DECIMAL(23,10),
    fwbsrcentryid BIGINT,
    fentrycurrency BIGINT,
    fentrycontractno VARCHAR(255),
    fiscreateappaycount BIGINT,
    fproxyamt DECIMAL(23,10),
    fiteminoutamount DECIMAL(23,10),
    fquotetype VARCHAR(255),
    fentrysubprojectno VARCHAR(255),
    finvoicetypeitem VARCHAR(255),
    fassetname VARCHAR(255),
    fwbamount DECIMAL(23,10),
    fwbsrcbillno VARCHAR(255),
    freimburseamount DECIMAL(23,10),
    fisspecialinvoice VARCHAR(255),
    fassetmodel VARCHAR(255),
    fwbquotetype VARCHAR(255),
    fexpeapproveamount DECIMAL(23,10),
    fapprovetax DECIMAL(23,10),
    fwbpaytype VARCHAR(255),
    foriamount DECIMAL(23,10),
    fassetnumber VARCHAR(255),
    fid BIGINT,
    ftaxrate DECIMAL(23,10),
    fgoodsname VARCHAR(255),
    foffset VARCHAR(255),
    ftaxclasscodeid BIGINT,
    fassetunit BIGINT,
    fwbcuramount DECIMAL(23,10),
    freimctldeptid BIGINT,
    finvoiceno VARCHAR(255),
    fiscreateprojectcostshare BIGINT,
    fassetbillno BIGINT,
    fcurrreimburseamount DECIMAL(23,10),
    fitemreasonfortransferout VARCHAR(255)
);

CREATE TABLE t_er_reimburseentry (
    fdetailid BIGINT,
    fprice DECIMAL(23,10),
    fexchangerate DECIMAL(23,10),
    fcurprice DECIMAL(23,10),
    ftravelhappendate TIMESTAMP,
    ftravelexpenseitem BIGINT,
    ftravelcostcompany BIGINT,
    ftravelcostdept BIGINT,
    ftravelquotactldept BIGINT
);

CREATE TABLE t_er_expensesharebill (
    fid BIGINT,
    fsumsharerate DECIMAL(23,10),
    fcurrencyid BIGINT,
    fsharecompanyid BIGINT
);

CREATE TABLE t_er_expensesharewait (
    fid BIGINT,
    fdetailid BIGINT,
    fexchangerate DECIMAL(23,10),
    fquotetype VARCHAR(10),
    fapprovetax DECIMAL(23,10),
    fthisapproveamount DECIMAL(23,10),
    fthisapprovetax DECIMAL(23,10),
    fthisapprovenotax DECIMAL(23,10),
    fthiscurprice DECIMAL(23,10)
);

CREATE TABLE t_er_expensesharedetail (
    fid BIGINT,
    fseq INT,
    fentrycostcompanyid BIGINT
);

CREATE TABLE t_er_repaymentbill (
    fid BIGINT
);

CREATE TABLE t_er_repaymententry (
    fid BIGINT,
    fentryid BIGINT,
    fsrcbilltype VARCHAR(255),
    fsourcebillid BIGINT,
    fsourcebillno VARCHAR(255),
    fsourceentryid BIGINT
);

CREATE TABLE t_er_reqbill (
    fid BIGINT,
    fbillno VARCHAR(255),
    fcreatetime TIMESTAMP,
    forigin VARCHAR(10)
);

CREATE TABLE t_er_reqtripentry (
    fid BIGINT,
    fentryid BIGINT,
    fseq INT,
    ffromplaceid BIGINT,
    ftoplaceid BIGINT,
    fstartdate TIMESTAMP,
    fenddate TIMESTAMP,
    fvehicle VARCHAR(255)
);

CREATE TABLE t_er_reqbillpartner (
    fentryid BIGINT,
    fbasedataid BIGINT
);

CREATE TABLE t_er_dailyloanbill (
    fid BIGINT,
    fbillno VARCHAR(255)
);

CREATE TABLE t_er_tipsinfo (
    fentryid BIGINT,
    ftipscontent VARCHAR(4000)
);

CREATE TABLE t_er_tipsinfo_l (
    fpkid BIGINT,
    fentryid BIGINT,
    flocaleid VARCHAR(10),
    fmulttipscontent VARCHAR(4000)
);

CREATE TABLE t_bd_currency (
    fid BIGINT,
    fnumber VARCHAR(255),
    fenable VARCHAR(10)
);

CREATE TABLE t_bd_currency_l (
    fid BIGINT,
    flocaleid VARCHAR(10),
    fname VARCHAR(255)
);

CREATE TABLE t_er_invoiceinfo (
    fid BIGINT,
    fentryid BIGINT,
    finvoicecurrencyid BIGINT,
    finvoiceischange VARCHAR(10),
    finvoicetype VARCHAR(10),
    ftotalamount DECIMAL(23,10),
    ftaxamount DECIMAL(23,10),
    fairportconstructionfee DECIMAL(23,10),
    finvoicenotaxamount DECIMAL(23,10),
    ftransportnote VARCHAR(10),
    finvoicegoodsname VARCHAR(4000),
    finvoicealltaxcode VARCHAR(4000)
);

CREATE TABLE t_er_pubreiminvoiceinfo (
    fid BIGINT,
    fentryid BIGINT,
    finvoicecurrencyid BIGINT,
    finvoiceischange VARCHAR(10),
    finvoicetype VARCHAR(10),
    ftotalamount DECIMAL(23,10),
    ftaxamount DECIMAL(23,10),
    fairportconstructionfee DECIMAL(23,10),
    finvoicenotaxamount DECIMAL(23,10),
    ftransportnote VARCHAR(10),
    finvoicegoodsname VARCHAR(4000),
    finvoicealltaxcode VARCHAR(4000)
);

CREATE TABLE t_er_invoiceinfocp (
    fid BIGINT,
    fentryid BIGINT,
    finvoicecurrencyid BIGINT,
    finvoiceischange VARCHAR(10),
    finvoicetype VARCHAR(10),
    ftotalamount DECIMAL(23,10),
    ftaxamount DECIMAL(23,10),
    fairportconstructionfee DECIMAL(23,10),
    finvoicenotaxamount DECIMAL(23,10),
    ftransportnote VARCHAR(10),
    finvoicegoodsname VARCHAR(4000),
    finvoicealltaxcode VARCHAR(4000)
);

CREATE TABLE t_er_invoicepoolinfo (
    fid BIGINT,
    fentryid BIGINT,
    finvoicecurrencyid BIGINT,
    finvoicegoodsname VARCHAR(4000),
    finvoicealltaxcode VARCHAR(4000)
);

CREATE TABLE t_er_invoiceitem (
    finvoiceheadentryid BIGINT,
    fgoodsname VARCHAR(255),
    fgoodscode VARCHAR(255)
);

CREATE TABLE t_er_pubreiminvoiceitem (
    finvoiceheadentryid BIGINT,
    fgoodsname VARCHAR(255),
    fgoodscode VARCHAR(255)
);

CREATE TABLE t_er_invoicepoolitem (
    finvoiceheadentryid BIGINT,
    fgoodsname VARCHAR(255),
    fgoodscode VARCHAR(255)
);

CREATE TABLE t_er_invoiceitemcp (
    finvoiceheadentryid BIGINT,
    fgoodsname VARCHAR(255),
    fgoodscode VARCHAR(255)
);

CREATE TABLE t_er_reimbursebill (
    fid BIGINT,
    fcurrencyid BIGINT,
    fbillno VARCHAR(255),
    fsourcebillid BIGINT,
    fbizdate TIMESTAMP,
    fautomapinvoice VARCHAR(10),
    fnotpayamount DECIMAL(23,10),
    fbillstatus VARCHAR(10),
    fcreatetime TIMESTAMP,
    forigin VARCHAR(10)
);

CREATE TABLE t_er_applyprojectbill (
    fid BIGINT,
    fwlunit BIGINT,
    fwltype VARCHAR(255)
);

CREATE TABLE t_er_applyprojectentry (
    fid BIGINT,
    fentrywlunit BIGINT,
    fentrywltype VARCHAR(255)
);

CREATE TABLE t_er_entrustreimburse (
    fid BIGINT,
    frentrustedscope VARCHAR(4000)
);

CREATE TABLE t_er_entrustreimbursescop (
    fpkid BIGINT,
    fid BIGINT,
    fbasedataid BIGINT
);

CREATE TABLE t_er_billtype (
    fid BIGINT,
    fstatus VARCHAR(255),
    fnumber VARCHAR(255),
    fcreatorid BIGINT,
    fcreatetime TIMESTAMP,
    fenable VARCHAR(255),
    fcreateorgid BIGINT,
    forgid BIGINT,
    fmodifierid BIGINT,
    fmodifytime TIMESTAMP,
    fctrlstrategy VARCHAR(255),
    fmasterid BIGINT
);

CREATE TABLE t_er_billtype_l (
    fid BIGINT,
    flocaleid VARCHAR(10),
    fname VARCHAR(255),
    fpkid VARCHAR(36)
);

CREATE TABLE t_er_taxclasscode (
    fid BIGINT,
    fparentid BIGINT,
    fnumber VARCHAR(255),
    flongnumber VARCHAR(255),
    fmergecode VARCHAR(255),
    fstatus VARCHAR(255),
    fcreatorid BIGINT,
    fmodifierid BIGINT,
    fenable VARCHAR(255),
    fcreatetime TIMESTAMP,
    fmodifytime TIMESTAMP,
    flevel INT,
    fisleaf VARCHAR(255),
    ftaxrate DECIMAL(23,10),
    fsumitem VARCHAR(255),
    fofficecode VARCHAR(255),
    fishidden VARCHAR(255),
    fvatspecialmanagement VARCHAR(255),
    fvatspecialcontent VARCHAR(255),
    fvatspecialnum VARCHAR(255),
    fexcisemanagement VARCHAR(255),
    fexcisepolicy VARCHAR(255),
    fexcisespecialcontentnum VARCHAR(255),
    fparentnum VARCHAR(255),
    fversion VARCHAR(255),
    fcodetableversion VARCHAR(255),
    fsource VARCHAR(255),
    fmasterid BIGINT
);

CREATE TABLE t_er_taxclasscode_l (
    fid BIGINT,
    flocaleid VARCHAR(10),
    fname VARCHAR(255),
    fpkid VARCHAR(36),
    ffullname VARCHAR(255),
    fsimplename VARCHAR(255),
    fkey VARCHAR(255),
    fdescription VARCHAR(255)
);

CREATE TABLE t_er_reimbursetripentry (
    fentryid BIGINT,
    ftripvehicleamount DECIMAL(23,10),
    ftripvehicleover VARCHAR(10),
    ftripaccommodationamt DECIMAL(23,10),
    ftripaccommodationover VARCHAR(10),
    ftripallowanceamount DECIMAL(23,10),
    ftripallowanceover VARCHAR(10),
    ftripotheramount DECIMAL(23,10),
    ftriphappendate TIMESTAMP
);

CREATE TABLE t_bas_sysparameter (
    fid BIGINT,
    fparamid BIGINT,
    fdata VARCHAR(4000)
);

CREATE TABLE t_bas_sysparaconsole (
    fid BIGINT,
    fformid VARCHAR(255)
);

CREATE TABLE t_er_reimctldept_relation (
    fid BIGINT,
    fexpenseitemid BIGINT
);

CREATE TABLE t_er_reimctl_expenseitems (
    fpkid BIGINT,
    fid BIGINT,
    fbasedataid BIGINT
);

CREATE TABLE t_perm_bizroleperm (
    fid BIGINT,
    fentryid BIGINT,
    fseq INT,
    fpermitemid VARCHAR(255),
    fentitytypeid VARCHAR(255),
    fbizappid VARCHAR(255)
);

CREATE TABLE t_perm_rolepermdetial (
    fid VARCHAR(255),
    fentryid VARCHAR(255),
    fseq INT,
    fcontrolmode VARCHAR(10),
    fpermitemid VARCHAR(255),
    finheritmode VARCHAR(10),
    fentitytypeid VARCHAR(255),
    fbizappid VARCHAR(255)
);

CREATE TABLE t_perm_userperm (
    fid VARCHAR(255),
    fuserid BIGINT,
    forgid BIGINT
);

CREATE TABLE t_perm_disfunperm (
    fuserid BIGINT,
    forgid BIGINT,
    fpermitemid VARCHAR(255),
    fentitytypeid VARCHAR(255),
    fbizappid VARCHAR(255)
);

CREATE TABLE t_perm_userpermdetail (
    fid VARCHAR(255),
    fentryid VARCHAR(255),
    fseq INT,
    fcontrolmode VARCHAR(10),
    fpermitemid VARCHAR(255),
    fentitytypeid VARCHAR(255),
    fbizappid VARCHAR(255),
    fsource VARCHAR(10),
    fbizroleid VARCHAR(255)
);

CREATE TABLE t_org_structure (
    forgid BIGINT,
    fparentid BIGINT,
    fviewid BIGINT,
    flongnumber VARCHAR(255)
);

CREATE TABLE t_er_mergerulecfg (
    fisinvoice VARCHAR(10)
);

CREATE TABLE t_er_tripexpenseitem (
    fid BIGINT,
    fnumber VARCHAR(255),
    flongnumber VARCHAR(255)
);

CREATE TABLE t_botp_writebackrule (
    fid VARCHAR(255),
    fmasterid VARCHAR(255),
    fparentid VARCHAR(255),
    fcuststatus VARCHAR(10)
);

CREATE TABLE t_botp_writebackrule_s (
    fid VARCHAR(255),
    fcuststatus VARCHAR(10)
);

CREATE TABLE t_botp_writebackrule_l (
    fid VARCHAR(255)
);

CREATE TABLE t_meta_entityinfo (
    ftableid BIGINT,
    fentitykey VARCHAR(255)
);

CREATE TABLE t_botp_billtracker (
    fttableid BIGINT
);

CREATE TABLE t_er_reimctlapplybill (
    fid BIGINT,
    famounttype VARCHAR(10),
    fcompanyid BIGINT,
    femployee BIGINT,
    fexpenseitem BIGINT,
    fcurrency BIGINT,
    ftotalamount DECIMAL(23,10),
    fjanuaryamount DECIMAL(23,10),
    ffebruaryamount DECIMAL(23,10),
    fmarchamount DECIMAL(23,10),
    faprilamount DECIMAL(23,10),
    fmayamount DECIMAL(23,10),
    fjuneamount DECIMAL(23,10),
    fjulyamount DECIMAL(23,10),
    faugustamount DECIMAL(23,10),
    fseptemberamount DECIMAL(23,10),
    foctoberamount DECIMAL(23,10),
    fnovemberamount DECIMAL(23,10),
    fdecemberamount DECIMAL(23,10),
    fapplierid BIGINT,
    forgid BIGINT,
    ftel VARCHAR(255),
    fformid VARCHAR(255),
    fapplyamount DECIMAL(23,10),
    fapproveamount DECIMAL(23,10),
    fimagenumber VARCHAR(255),
    fnextauditor VARCHAR(255),
    fapplierpositionstr VARCHAR(255),
    fquarter1 DECIMAL(23,10),
    fquarter2 DECIMAL(23,10),
    fquarter3 DECIMAL(23,10),
    fquarter4 DECIMAL(23,10),
    fbillno VARCHAR(255),
    fbillstatus VARCHAR(10),
    fcreatorid BIGINT,
    fmodifierid BIGINT,
    fauditorid BIGINT,
    fauditdate TIMESTAMP,
    fmodifytime TIMESTAMP,
    fcreatetime TIMESTAMP,
    fbizdate TIMESTAMP,
    fdescription VARCHAR(255),
    feffectivedate TIMESTAMP,
    fduedate TIMESTAMP,
    freimbursecontrolcomany BIGINT,
    fstdbilltype BIGINT,
    funauditmsg VARCHAR(255),
    fbalanceamount DECIMAL(23,10),
    floanedamount DECIMAL(23,10),
    fbillcanloanamount DECIMAL(23,10),
    fwithholdingamount DECIMAL(23,10),
    fstdcostcenterid BIGINT,
    fcostcompanyid BIGINT,
    fcostdeptid BIGINT
);

CREATE TABLE t_er_applydetail (
    fid BIGINT,
    fentryid BIGINT,
    fseq INT,
    fentrycompany BIGINT,
    fentryemployee BIGINT,
    fentrycostcompany BIGINT,
    fexpenseitem BIGINT,
    fentrycurrency BIGINT,
    fexpenseamount DECIMAL(23,10),
    fentryeffectivedate TIMESTAMP,
    fentryduedate TIMESTAMP,
    fentryremark VARCHAR(255),
    fquotetype VARCHAR(10),
    fcurrexpenseamount DECIMAL(23,10),
    fexpeapproveamount DECIMAL(23,10),
    fexpeapprovecurramount DECIMAL(23,10),
    fexchangerate DECIMAL(23,10)
);

CREATE TABLE t_er_reimctldetail (
    fid BIGINT,
    fentryid BIGINT,
    fseq INT,
    freimctlcompany BIGINT,
    freimctlemployee BIGINT,
    freimctlcostcompany BIGINT,
    freimctlexpenseitem BIGINT,
    freimctlcurrency BIGINT,
    freimctlremark VARCHAR(255),
    freimctldatayear VARCHAR(255),
    freimctltotalamount DECIMAL(23,10),
    freimctlquarter1 DECIMAL(23,10),
    freimctlquarter2 DECIMAL(23,10),
    freimctlquarter3 DECIMAL(23,10),
    freimctlquarter4 DECIMAL(23,10),
    freimctlmonth1 DECIMAL(23,10),
    freimctlmonth2 DECIMAL(23,10),
    freimctlmonth3 DECIMAL(23,10),
    freimctlmonth4 DECIMAL(23,10),
    freimctlmonth5 DECIMAL(23,10),
    freimctlmonth6 DECIMAL(23,10),
    freimctlmonth7 DECIMAL(23,10),
    freimctlmonth8 DECIMAL(23,10),
    freimctlmonth9 DECIMAL(23,10),
    freimctlmonth10 DECIMAL(23,10),
    freimctlmonth11 DECIMAL(23,10),
    freimctlmonth12 DECIMAL(23,10)
);

CREATE TABLE t_er_pubreimwrioffdet (
    fid BIGINT,
    fsrcbilltype VARCHAR(255),
    fsourcebillid BIGINT,
    fsourceentryid BIGINT,
    fcostcompanyid BIGINT,
    fcostdeptid BIGINT
);

CREATE TABLE t_er_writeoffdetail (
    fid BIGINT,
    fsrcbilltype VARCHAR(255),
    fsourcebillid BIGINT,
    fsourceentryid BIGINT,
    fcostcompanyid BIGINT,
    fcostdeptid BIGINT
);

CREATE TABLE t_er_reimbclearloanentry (
    fid BIGINT,
    fsrcbilltype VARCHAR(255),
    floanbillid BIGINT,
    freqaccountentryid BIGINT,
    fcostcompanyid BIGINT,
    fcostdeptid BIGINT
);

CREATE TABLE t_er_quickreimconfig (
    fid BIGINT,
    fnumber VARCHAR(255),
    fsrcformid VARCHAR(255),
    fstatus VARCHAR(10),
    fenable VARCHAR(10),
    fcreatetime TIMESTAMP,
    fmodifytime TIMESTAMP,
    fmasterid BIGINT,
    fcreateorgid BIGINT,
    forgid BIGINT,
    fctrlstrategy VARCHAR(10),
    finvoiceplugin BIGINT,
    fmenuimg VARCHAR(255)
);

CREATE TABLE t_er_quickreimconfig_l (
    fid BIGINT,
    fpkid BIGINT,
    flocaleid VARCHAR(10),
    fname VARCHAR(255)
);

CREATE TABLE t_er_reimbclearapplyentry (
    fid BIGINT,
    fentryid BIGINT,
    fapplybillno VARCHAR(255),
    fsourceapplybillid BIGINT,
    fapplyfromcity VARCHAR(255),
    fapplytocity VARCHAR(255),
    fapplystartdate TIMESTAMP,
    fapplyenddate TIMESTAMP,
    fapplyrvehicle VARCHAR(255)
);

CREATE TABLE t_er_applypaybill (
    fid BIGINT,
    fpublicreimbillno VARCHAR(255),
    freimburseamount DECIMAL(23,10),
    fonaccountamount DECIMAL(23,10),
    fpubnotpayamount DECIMAL(23,10),
    floanamount DECIMAL(23,10),
    fapproveamount DECIMAL(23,10)
);

CREATE TABLE t_er_applypaybillrecentry (
    fid BIGINT,
    fsourcebillid BIGINT,
    famount DECIMAL(23,10),
    faccapprovecurramount DECIMAL(23,10)
);

CREATE TABLE t_er_tripapplytravelers (
    fpkid BIGINT,
    fentryid BIGINT,
    fbasedataid BIGINT
);

-- 003_er trip (商旅集成)

CREATE TABLE t_er_tripcity (
    fid BIGINT,
    fstatus VARCHAR(10),
    fenable VARCHAR(10),
    fcreatetime TIMESTAMP,
    fmodifytime TIMESTAMP,
    fadmindivisionid BIGINT
);

-- 003_er (invoice cloud, upgrade services, skills, helpers, test-data forms)

CREATE TABLE t_sec_userchange (
    fid BIGINT,
    fuserid BIGINT,
    fnumber VARCHAR(255),
    fphone VARCHAR(255),
    fchangetime TIMESTAMP,
    ftype VARCHAR(255)
);

CREATE TABLE t_sec_user_e (
    fid BIGINT,
    fauditstatus VARCHAR(255),
    fsubaccountname VARCHAR(255)
);

CREATE TABLE t_er_invoicedatapre (
    fid BIGINT,
    fcreatetime TIMESTAMP,
    fmodifierid BIGINT,
    fenable VARCHAR(255),
    fmodifytime TIMESTAMP,
    fmasterid BIGINT,
    fstatus VARCHAR(255),
    fcreatorid BIGINT,
    fnumber VARCHAR(255),
    fname VARCHAR(255),
    finvoicejson VARCHAR(1000000),
    finvoicejson_tag VARCHAR(1000000)
);

CREATE TABLE t_er_pubreimbill_l (
    fid BIGINT,
    fpkid VARCHAR(36),
    flocaleid VARCHAR(255),
    fapplierpositionstr VARCHAR(255)
);

CREATE TABLE t_bd_expitemreldept (
    fexpitemid BIGINT,
    frelorgid BIGINT
);

CREATE TABLE t_er_dailyreimbursebill (
    fid BIGINT,
    fbizdate TIMESTAMP,
    fautomapinvoice VARCHAR(10),
    fnotpayamount DECIMAL(23,10),
    fbillstatus VARCHAR(10),
    fbookeddate TIMESTAMP
);

CREATE TABLE t_er_invoiceasynclog (
    fid BIGINT,
    freqstatus VARCHAR(10),
    freqtime TIMESTAMP,
    fxhtraceid VARCHAR(255),
    fresponse VARCHAR(1000000)
);

CREATE TABLE t_er_payeeuser (
    fpkid BIGINT,
    fid BIGINT,
    fbasedataid BIGINT
);

CREATE TABLE t_sec_user (
    fid BIGINT,
    fnumber VARCHAR(255),
    fphone VARCHAR(255)
);

CREATE TABLE t_er_expenseitem (
    fid BIGINT,
    fnumber VARCHAR(255),
    fname VARCHAR(255),
    fcomment VARCHAR(255),
    flevel INT,
    fcompanyid BIGINT,
    forgid BIGINT,
    fstatus VARCHAR(255),
    fparentid BIGINT,
    fcreatorid BIGINT,
    fcreatetime TIMESTAMP,
    fmodifierid BIGINT,
    fmodifytime TIMESTAMP,
    fpic VARCHAR(255),
    flongnumber VARCHAR(255),
    fenable VARCHAR(255),
    fcreateorgid BIGINT,
    fisleaf VARCHAR(255),
    fisshowinmob VARCHAR(255),
    fpiccoclor VARCHAR(255),
    fpicurl VARCHAR(255),
    fisdefault VARCHAR(255),
    fexpenseitemicon VARCHAR(255),
    fisvactax DECIMAL(23,10),
    fdisabledate TIMESTAMP,
    fisrelatedvehicle VARCHAR(255),
    fdisablerid BIGINT,
    fctrlstrategy VARCHAR(255),
    fmasterid BIGINT,
    foffset VARCHAR(255),
    fisreimburseamountctl VARCHAR(255),
    freimburseamountctlmethod VARCHAR(255),
    fiscommon VARCHAR(255),
    frelbilltype VARCHAR(255),
    ftaxrate DECIMAL(23,10)
);

CREATE TABLE t_er_expenseitem_l (
    fpkid VARCHAR(36),
    fid BIGINT,
    fname VARCHAR(255),
    flocaleid BIGINT,
    fdescription VARCHAR(255),
    ffullname VARCHAR(255)
);

CREATE TABLE t_er_expenseitemusereg (
    fuseorgid BIGINT,
    fdataid BIGINT,
    fcreateorgid BIGINT,
    fadminorgid BIGINT,
    fctrlstrategy VARCHAR(255),
    fisassign VARCHAR(255)
);

CREATE TABLE t_er_expenseitempic (
    fid BIGINT,
    fcreatetime TIMESTAMP,
    fmodifytime TIMESTAMP,
    fmodifierid BIGINT,
    forgid BIGINT,
    fnumber VARCHAR(255),
    fcreateorgid BIGINT,
    fname VARCHAR(255),
    fstatus VARCHAR(255),
    fenable VARCHAR(255),
    fcreatorid BIGINT,
    ficon VARCHAR(255),
    fcolor VARCHAR(255),
    fmasterid BIGINT
);

CREATE TABLE t_er_expenseitempic_l (
    fpkid VARCHAR(36),
    fid BIGINT,
    fname VARCHAR(255),
    flocaleid BIGINT,
    fdescription VARCHAR(255),
    ffullname VARCHAR(255)
);

CREATE TABLE t_er_expenseitembill (
    fid BIGINT,
    fexpenseitemid BIGINT,
    fbilltypeid BIGINT,
    fmodifytime TIMESTAMP,
    fmodifierid BIGINT,
    forgid BIGINT,
    fnumber VARCHAR(255),
    fcreateorgid BIGINT,
    fname VARCHAR(255),
    fstatus VARCHAR(255),
    fenable VARCHAR(255),
    fcreatorid BIGINT,
    fctrlstrategy VARCHAR(255),
    fmasterid BIGINT
);

CREATE TABLE t_er_expenseitembill_l (
    fpkid VARCHAR(36),
    fid BIGINT,
    fname VARCHAR(255),
    flocaleid BIGINT,
    fdescription VARCHAR(255),
    ffullname VARCHAR(255)
);

CREATE TABLE t_er_expenseitembillexc (
    fdataid BIGINT,
    fcreateorgid BIGINT,
    fuseorgid BIGINT
);

CREATE TABLE t_er_expenseitembillusereg (
    fuseorgid BIGINT,
    fdataid BIGINT,
    fcreateorgid BIGINT,
    fadminorgid BIGINT,
    fctrlstrategy VARCHAR(255),
    fisassign VARCHAR(255)
);

CREATE TABLE t_er_prepaybill (
    fid BIGINT,
    fbillno VARCHAR(255),
    fbillpayerid BIGINT,
    fcostcompanyid BIGINT,
    fbalanceamount DECIMAL(23,10)
);
