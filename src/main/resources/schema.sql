-- The H2 schema of the data source mainDB.
create table tb_cust (cust_no varchar(32) primary key, cust_name varchar(128), cust_type varchar(2), cust_state varchar(1));
create sequence csb_seq start with 1;
