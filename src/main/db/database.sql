-- Data for the app's database asset (sqlite3 runs this file, gzip packs the result as database.zip).
-- A small slice of central London: tube and DLR stations with their TrackerNet codes, bus stops near
-- them, and five bus routes with stop lists and geometry. Coordinates are approximate.
-- Map test points (zoom-18 box around a fix there): Oxford Circus station 51.51522,-0.14190 (bus stops
-- 47001, 47002, 47003, 47004 lie within 50 m east-west and 35 m north-south) and Liverpool Street station
-- 51.51779,-0.08232 (bus stops 47020, 47021 within 35 m).
-- Route N8 is also a postcode district; route 453 is one way.

CREATE TABLE tube_stations (_id INTEGER PRIMARY KEY, stop_name TEXT NOT NULL, stop_code TEXT NOT NULL, lines TEXT NOT NULL, zone TEXT NOT NULL, latitude REAL NOT NULL, longitude REAL NOT NULL);
CREATE TABLE bus_stops (_id INTEGER PRIMARY KEY, stop_code TEXT NOT NULL, stop_name TEXT NOT NULL, stop_indicator TEXT NOT NULL, stop_towards TEXT NOT NULL, stop_routes TEXT NOT NULL, latitude REAL NOT NULL, longitude REAL NOT NULL);
CREATE TABLE bus_routes (route_number TEXT NOT NULL, back_direction TEXT NOT NULL, outbound_direction TEXT NOT NULL, one_way INTEGER NOT NULL, back_stops TEXT NOT NULL, outbound_stops TEXT NOT NULL, back_geometry TEXT NOT NULL, outbound_geometry TEXT NOT NULL);

INSERT INTO tube_stations VALUES (1, 'Oxford Circus', 'OXC', 'Bakerloo|Central|Victoria', '1', 51.51522, -0.1419);
INSERT INTO tube_stations VALUES (2, 'Bond Street', 'BDS', 'Central|Jubilee', '1', 51.51412, -0.1494);
INSERT INTO tube_stations VALUES (3, 'Tottenham Court Road', 'TCR', 'Central|Northern', '1', 51.51634, -0.13061);
INSERT INTO tube_stations VALUES (4, 'Holborn', 'HOL', 'Central|Piccadilly', '1', 51.51741, -0.11999);
INSERT INTO tube_stations VALUES (5, 'Piccadilly Circus', 'PIC', 'Bakerloo|Piccadilly', '1', 51.50986, -0.13396);
INSERT INTO tube_stations VALUES (6, 'Leicester Square', 'LSQ', 'Northern|Piccadilly', '1', 51.51135, -0.12826);
INSERT INTO tube_stations VALUES (7, 'Charing Cross', 'CHX', 'Bakerloo|Northern', '1', 51.50805, -0.12472);
INSERT INTO tube_stations VALUES (8, 'Embankment', 'EMB', 'Bakerloo|Circle|District|Northern', '1', 51.50732, -0.12234);
INSERT INTO tube_stations VALUES (9, 'Green Park', 'GPK', 'Jubilee|Piccadilly|Victoria', '1', 51.50674, -0.14276);
INSERT INTO tube_stations VALUES (10, 'Westminster', 'WMS', 'Circle|District|Jubilee', '1', 51.5013, -0.12495);
INSERT INTO tube_stations VALUES (11, 'Waterloo', 'WLO', 'Bakerloo|Jubilee|Northern|Waterloo and City', '1', 51.50322, -0.11328);
INSERT INTO tube_stations VALUES (12, 'Bank', 'BNK', 'Central|Northern|Waterloo and City|DLR', '1', 51.51334, -0.08901);
INSERT INTO tube_stations VALUES (13, 'Liverpool Street', 'LST', 'Central|Circle|Hammersmith & City|Metropolitan', '1', 51.51779, -0.08232);
INSERT INTO tube_stations VALUES (14, 'Baker Street', 'BST', 'Bakerloo|Circle|Hammersmith & City|Jubilee|Metropolitan', '1', 51.52307, -0.15688);
INSERT INTO tube_stations VALUES (15, 'Warren Street', 'WST', 'Northern|Victoria', '1', 51.52449, -0.13817);
INSERT INTO tube_stations VALUES (16, 'Euston', 'EUS', 'Northern|Victoria', '1', 51.52832, -0.1331);
INSERT INTO tube_stations VALUES (17, 'King''s Cross St. Pancras', 'KXX', 'Circle|Hammersmith & City|Metropolitan|Northern|Piccadilly|Victoria', '1', 51.5308, -0.12393);
INSERT INTO tube_stations VALUES (18, 'Tower Gateway', 'TWG', 'DLR', '1', 51.51049, -0.07436);
INSERT INTO tube_stations VALUES (19, 'Shadwell', 'SHA', 'DLR|Overground', '2', 51.51113, -0.05697);

INSERT INTO bus_stops VALUES (1, '47001', 'Oxford Circus', 'J', 'Holborn', '25 8 55 73 98 N8', 51.51522, -0.14159);
INSERT INTO bus_stops VALUES (2, '47002', 'Oxford Circus', 'OC', 'Marble Arch', '25 8 55 73 98 N8', 51.5154, -0.1416);
INSERT INTO bus_stops VALUES (3, '47003', 'Oxford Circus', 'OF', 'Marble Arch', '98 N98', 51.5151, -0.1423);
INSERT INTO bus_stops VALUES (4, '47004', 'Oxford Circus Station', 'R', 'Piccadilly Circus', '453 12 88', 51.51495, -0.14175);
INSERT INTO bus_stops VALUES (5, '47005', 'Great Portland Street Station', 'GP', 'Oxford Circus', '453 18 27 30 205', 51.5237, -0.1439);
INSERT INTO bus_stops VALUES (6, '47006', 'Oxford Street / Soho Street', 'OA', 'Holborn', '25 8 55 73 98 N8', 51.51592, -0.1339);
INSERT INTO bus_stops VALUES (7, '47007', 'Oxford Street / Soho Street', 'OB', 'Oxford Circus', '25 8 55 73 98 N8', 51.5162, -0.1342);
INSERT INTO bus_stops VALUES (8, '47008', 'Bond Street Station', 'BA', 'Oxford Circus', '8 98 N8', 51.5143, -0.1489);
INSERT INTO bus_stops VALUES (9, '47009', 'Bond Street Station', 'BC', 'Marble Arch', '8 98 N8', 51.51455, -0.1496);
INSERT INTO bus_stops VALUES (10, '47010', 'Oxford Street / Holles Street', 'OH', 'Bond Street', '8 98 N8', 51.51505, -0.1447);
INSERT INTO bus_stops VALUES (11, '47011', 'Oxford Street / Holles Street', 'OK', 'Oxford Circus', '8 98 N8', 51.51488, -0.1443);
INSERT INTO bus_stops VALUES (12, '47012', 'Tottenham Court Road Station', 'TA', 'Holborn', '25 8 55 98 N8', 51.5163, -0.1296);
INSERT INTO bus_stops VALUES (13, '47013', 'Tottenham Court Road Station', 'TB', 'Oxford Circus', '25 8 55 98 N8', 51.5165, -0.1299);
INSERT INTO bus_stops VALUES (14, '47014', 'Holborn Station', 'HA', 'St Paul''s', '25 8 242 N8', 51.51745, -0.1192);
INSERT INTO bus_stops VALUES (15, '47015', 'Holborn Station', 'HB', 'Tottenham Court Road', '25 8 242 N8', 51.51765, -0.1196);
INSERT INTO bus_stops VALUES (16, '47016', 'St Paul''s Station', 'SA', 'Bank', '25 8 242 N8', 51.5148, -0.0972);
INSERT INTO bus_stops VALUES (17, '47017', 'St Paul''s Station', 'SB', 'Holborn', '25 8 242 N8', 51.515, -0.0975);
INSERT INTO bus_stops VALUES (18, '47018', 'Bank', 'BK', 'Liverpool Street', '25 8 242 N8', 51.5139, -0.0896);
INSERT INTO bus_stops VALUES (19, '47019', 'Bank', 'BL', 'St Paul''s', '25 8 242 N8', 51.5137, -0.0901);
INSERT INTO bus_stops VALUES (20, '47020', 'Liverpool Street Station', 'K', 'Shoreditch', '8 23 242 N8', 51.518, -0.082);
INSERT INTO bus_stops VALUES (21, '47021', 'Liverpool Street Station', 'L', 'Bank', '8 23 242 N8', 51.5176, -0.0826);
INSERT INTO bus_stops VALUES (22, '47022', 'Piccadilly Circus', 'PA', 'Trafalgar Square', '453 9 12 88', 51.5095, -0.1333);
INSERT INTO bus_stops VALUES (23, '47023', 'Trafalgar Square', 'T', 'Westminster', '453 12 88 159', 51.5069, -0.1274);
INSERT INTO bus_stops VALUES (24, '47847', 'Trafalgar Square', 'S', 'Aldwych', '9 15 N9', 51.5079, -0.1281);
INSERT INTO bus_stops VALUES (25, '47026', 'Trafalgar Square', 'X', '', '6 13 139', 51.50745, -0.129);
INSERT INTO bus_stops VALUES (26, '47024', 'Trafalgar Square / Charing Cross Station', 'C', 'Piccadilly Circus', '9 15 N9', 51.5082, -0.1259);
INSERT INTO bus_stops VALUES (27, '47025', 'Charing Cross Station', 'E', 'Trafalgar Square', '9 15 N9', 51.5087, -0.125);
INSERT INTO bus_stops VALUES (28, '47034', 'Charing Cross Station', 'F', 'Aldwych', '9 15 N9', 51.5085, -0.1245);
INSERT INTO bus_stops VALUES (29, '47027', 'Parliament Street / Westminster Station', 'W', 'Lambeth North', '453 12 88 159', 51.5018, -0.1259);
INSERT INTO bus_stops VALUES (30, '47028', 'Aldwych / Somerset House', 'AS', 'Trafalgar Square', '9 15 N9', 51.5113, -0.1178);
INSERT INTO bus_stops VALUES (31, '47035', 'Aldwych / Somerset House', 'AD', 'Fleet Street', '9 15 N9', 51.5115, -0.1174);
INSERT INTO bus_stops VALUES (32, '47029', 'Piccadilly Circus', 'PB', 'Green Park', '14 19 38', 51.5096, -0.1353);
INSERT INTO bus_stops VALUES (33, '47030', 'Green Park Station', 'GA', 'Hyde Park Corner', '9 14 19 22 38', 51.5071, -0.142);
INSERT INTO bus_stops VALUES (34, '47033', 'Green Park Station', 'GB', 'Piccadilly Circus', '9 14 19 22 38', 51.50725, -0.1415);
INSERT INTO bus_stops VALUES (35, '47031', 'Hyde Park Corner', 'HC', 'Knightsbridge', '9 14 22', 51.5028, -0.1514);
INSERT INTO bus_stops VALUES (36, '47032', 'Hyde Park Corner', 'HD', 'Green Park', '9 14 22', 51.503, -0.1509);

INSERT INTO bus_routes VALUES ('25', 'Oxford Circus', 'Ilford', 0, '47019|47017|47015|47013|47007|47002', '47001|47006|47012|47014|47016|47018',
  '51.5137:-0.0901|51.5141:-0.093|51.515:-0.0975|51.5153:-0.1|51.5165:-0.104|51.5176:-0.1069|51.51765:-0.1196|51.5165:-0.1299|51.5164:-0.1305|51.5162:-0.1342|51.5154:-0.1416',
  '51.51522:-0.14159|51.51592:-0.1339|51.5164:-0.1305|51.5163:-0.1296|51.51745:-0.1192|51.5176:-0.1069|51.5165:-0.104|51.5153:-0.1|51.5148:-0.0972|51.5141:-0.093|51.5139:-0.0896');
INSERT INTO bus_routes VALUES ('8', 'Victoria', 'Bow Church', 0, '47021|47019|47017|47015|47013|47007|47002|47010|47009', '47008|47011|47001|47006|47012|47014|47016|47018|47020',
  '51.5176:-0.0826|51.516:-0.085|51.5137:-0.0901|51.5141:-0.093|51.515:-0.0975|51.5153:-0.1|51.5165:-0.104|51.5176:-0.1069|51.51765:-0.1196|51.5165:-0.1299|51.5164:-0.1305|51.5162:-0.1342|51.5154:-0.1416|51.51505:-0.1447|51.514:-0.1468|51.51455:-0.1496',
  '51.5143:-0.1489|51.514:-0.1468|51.51488:-0.1443|51.51522:-0.14159|51.51592:-0.1339|51.5164:-0.1305|51.5163:-0.1296|51.51745:-0.1192|51.5176:-0.1069|51.5165:-0.104|51.5153:-0.1|51.5148:-0.0972|51.5141:-0.093|51.5139:-0.0896|51.516:-0.085|51.518:-0.082');
INSERT INTO bus_routes VALUES ('N8', 'Oxford Circus', 'Hainault', 0, '47021|47019|47017|47015|47013|47007|47002', '47001|47006|47012|47014|47016|47018|47020',
  '51.5176:-0.0826|51.516:-0.085|51.5137:-0.0901|51.5141:-0.093|51.515:-0.0975|51.5153:-0.1|51.5165:-0.104|51.5176:-0.1069|51.51765:-0.1196|51.5165:-0.1299|51.5164:-0.1305|51.5162:-0.1342|51.5154:-0.1416',
  '51.51522:-0.14159|51.51592:-0.1339|51.5164:-0.1305|51.5163:-0.1296|51.51745:-0.1192|51.5176:-0.1069|51.5165:-0.104|51.5153:-0.1|51.5148:-0.0972|51.5141:-0.093|51.5139:-0.0896|51.516:-0.085|51.518:-0.082');
INSERT INTO bus_routes VALUES ('453', 'Marylebone Station', 'Deptford Bridge', 1, '', '47005|47004|47022|47023|47027',
  '',
  '51.5237:-0.1439|51.519:-0.1432|51.51495:-0.14175|51.5125:-0.14|51.5095:-0.1333|51.5077:-0.1318|51.5069:-0.1274|51.5045:-0.1266|51.5018:-0.1259');
INSERT INTO bus_routes VALUES ('9', 'Aldwych', 'Hammersmith', 0, '47032|47033|47022|47847|47034|47035', '47028|47025|47024|47030|47031',
  '51.503:-0.1509|51.50725:-0.1415|51.5095:-0.1333|51.5077:-0.1318|51.5079:-0.1281|51.5085:-0.1245|51.5115:-0.1174',
  '51.5113:-0.1178|51.5087:-0.125|51.5082:-0.1259|51.5068:-0.13|51.5059:-0.1385|51.5077:-0.14|51.5071:-0.142|51.5028:-0.1514');
