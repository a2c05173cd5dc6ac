-- 信用证报表查询的表：开证、收证、到单（及其付款分录）、交单
create table if not exists lc_lettercredit (
    id bigint primary key, billstatus varchar(1), org bigint, creditno varchar(50), bizdate date, validdate date,
    bank bigint, currency bigint, amount decimal(23, 10), amountscaleupper decimal(23, 10),
    isnationalcard varchar(1), isforward varchar(1), credittype bigint
);
create table if not exists lc_receipt as select * from lc_lettercredit where 1 = 0;
create table if not exists lc_arrival (
    id bigint primary key, lettercredit bigint, arrivalstatus varchar(20), arrivaldate date,
    arrivalamount decimal(23, 10), doneamount decimal(23, 10), todoamount decimal(23, 10)
);
create table if not exists lc_arrival_entrys (id bigint, arrpayamount decimal(23, 10), realpaydate date);
create table if not exists lc_present (
    id bigint primary key, lettercredit bigint, arrivalstatus varchar(20),
    arrivalamount decimal(23, 10), doneamount decimal(23, 10), todoamount decimal(23, 10)
);
