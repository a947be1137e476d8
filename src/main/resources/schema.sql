-- The H2 schema of the data source mainDB.
create table tb_cust (cust_no varchar(32) primary key, cust_name varchar(128), cust_type varchar(2), cust_state varchar(1));
create table tb_mail (id bigint auto_increment primary key, addressee varchar(128), subject varchar(256), text varchar(4000));
create sequence seq_trans start with 1;
create table im_menu (meu_id varchar(32) primary key, meu_name varchar(64), meu_desc varchar(128), meu_parent_id varchar(32), meu_stt varchar(2), meu_level varchar(2), meu_serial_no varchar(4), meu_url varchar(256), meu_logo varchar(128));
create table im_menu_item_rel (mir_itm_id varchar(32), mir_meu_id varchar(32));
create sequence csb_seq start with 1;
