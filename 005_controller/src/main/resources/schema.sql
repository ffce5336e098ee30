CREATE TABLE IF NOT EXISTS noplate_record (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  union_id VARCHAR(64),
  plate_num VARCHAR(16),
  park_code VARCHAR(64),
  status VARCHAR(2),
  type VARCHAR(2),
  enter_channel_id VARCHAR(64),
  exit_channel_id VARCHAR(64),
  create_time DATETIME,
  enter_time DATETIME,
  exit_time DATETIME,
  KEY idx_noplate_union (union_id)
);

CREATE TABLE IF NOT EXISTS invoice_usercache (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  union_id VARCHAR(64) NOT NULL UNIQUE,
  buyer_title_type INT,
  buyer_title VARCHAR(128),
  buyer_taxcode VARCHAR(32),
  buyer_email VARCHAR(128)
);
