/* Aponta o programa para o stand-in da SEFAZ (stubs/src/main/java/sefaz/ServidorSefaz.java) em localhost:8089.
   Empresa em SP, homologação ('H'); NfeConsultaCadastro é sempre procurado com 'P' (WebserviceNFeFactory).
   Carregar depois do schema: bash db/criar-banco.sh <banco.fdb> db/exemplo.sql stubs/sefaz/webservicenfe.sql */
INSERT INTO WEBSERVICENFE (ID, UF, AMBIENTE, SERVICO, URL, VERSAO, MODELO_DOCUMENTO) VALUES (1, 'SP', 'H', 'NfeStatusServico', 'http://localhost:8089/ws/NfeStatusServico', '4.00', '55');
INSERT INTO WEBSERVICENFE (ID, UF, AMBIENTE, SERVICO, URL, VERSAO, MODELO_DOCUMENTO) VALUES (2, 'SP', 'H', 'NfeStatusServico', 'http://localhost:8089/ws/NfeStatusServico', '4.00', '65');
INSERT INTO WEBSERVICENFE (ID, UF, AMBIENTE, SERVICO, URL, VERSAO, MODELO_DOCUMENTO) VALUES (3, 'SP', 'H', 'NFeAutorizacao', 'http://localhost:8089/ws/NFeAutorizacao', '4.00', '55');
INSERT INTO WEBSERVICENFE (ID, UF, AMBIENTE, SERVICO, URL, VERSAO, MODELO_DOCUMENTO) VALUES (4, 'SP', 'H', 'NFeAutorizacao', 'http://localhost:8089/ws/NFeAutorizacao', '4.00', '65');
INSERT INTO WEBSERVICENFE (ID, UF, AMBIENTE, SERVICO, URL, VERSAO, MODELO_DOCUMENTO) VALUES (5, 'SP', 'H', 'NFeRetAutorizacao', 'http://localhost:8089/ws/NFeRetAutorizacao', '4.00', '55');
INSERT INTO WEBSERVICENFE (ID, UF, AMBIENTE, SERVICO, URL, VERSAO, MODELO_DOCUMENTO) VALUES (6, 'SP', 'H', 'NFeRetAutorizacao', 'http://localhost:8089/ws/NFeRetAutorizacao', '4.00', '65');
INSERT INTO WEBSERVICENFE (ID, UF, AMBIENTE, SERVICO, URL, VERSAO, MODELO_DOCUMENTO) VALUES (7, 'SP', 'H', 'NfeConsultaProtocolo', 'http://localhost:8089/ws/NfeConsultaProtocolo', '4.00', '55');
INSERT INTO WEBSERVICENFE (ID, UF, AMBIENTE, SERVICO, URL, VERSAO, MODELO_DOCUMENTO) VALUES (8, 'SP', 'H', 'NfeConsultaProtocolo', 'http://localhost:8089/ws/NfeConsultaProtocolo', '4.00', '65');
INSERT INTO WEBSERVICENFE (ID, UF, AMBIENTE, SERVICO, URL, VERSAO, MODELO_DOCUMENTO) VALUES (9, 'SP', 'H', 'NfeInutilizacao', 'http://localhost:8089/ws/NfeInutilizacao', '4.00', '55');
INSERT INTO WEBSERVICENFE (ID, UF, AMBIENTE, SERVICO, URL, VERSAO, MODELO_DOCUMENTO) VALUES (10, 'SP', 'H', 'NfeInutilizacao', 'http://localhost:8089/ws/NfeInutilizacao', '4.00', '65');
INSERT INTO WEBSERVICENFE (ID, UF, AMBIENTE, SERVICO, URL, VERSAO, MODELO_DOCUMENTO) VALUES (11, 'SP', 'H', 'RecepcaoEvento', 'http://localhost:8089/ws/RecepcaoEvento', '1.00', '55');
INSERT INTO WEBSERVICENFE (ID, UF, AMBIENTE, SERVICO, URL, VERSAO, MODELO_DOCUMENTO) VALUES (12, 'SP', 'H', 'RecepcaoEvento', 'http://localhost:8089/ws/RecepcaoEvento', '1.00', '65');
INSERT INTO WEBSERVICENFE (ID, UF, AMBIENTE, SERVICO, URL, VERSAO, MODELO_DOCUMENTO) VALUES (13, 'AN', 'H', 'RecepcaoEvento', 'http://localhost:8089/ws/RecepcaoEvento', '1.00', '55');
INSERT INTO WEBSERVICENFE (ID, UF, AMBIENTE, SERVICO, URL, VERSAO, MODELO_DOCUMENTO) VALUES (14, 'AN', 'H', 'RecepcaoEvento', 'http://localhost:8089/ws/RecepcaoEvento', '4.00', '55');
INSERT INTO WEBSERVICENFE (ID, UF, AMBIENTE, SERVICO, URL, VERSAO, MODELO_DOCUMENTO) VALUES (15, 'AN', 'H', 'NFeDistribuicaoDFe', 'http://localhost:8089/ws/NFeDistribuicaoDFe', '1.01', '55');
INSERT INTO WEBSERVICENFE (ID, UF, AMBIENTE, SERVICO, URL, VERSAO, MODELO_DOCUMENTO) VALUES (16, 'AN', 'H', 'NfeConsultaDest', 'http://localhost:8089/ws/NfeConsultaDest', '3.10', '55');
INSERT INTO WEBSERVICENFE (ID, UF, AMBIENTE, SERVICO, URL, VERSAO, MODELO_DOCUMENTO) VALUES (17, 'SP', 'P', 'NfeConsultaCadastro', 'http://localhost:8089/ws/NfeConsultaCadastro', '2.00', '55');
INSERT INTO WEBSERVICENFE (ID, UF, AMBIENTE, SERVICO, URL, VERSAO, MODELO_DOCUMENTO) VALUES (18, 'SP', 'H', 'RegistroSaida', 'http://localhost:8089/ws/RegistroSaida', '2.0', '55');
INSERT INTO WEBSERVICENFE (ID, UF, AMBIENTE, SERVICO, URL, VERSAO, MODELO_DOCUMENTO) VALUES (19, 'SP', 'H', 'CancRegistroSaida', 'http://localhost:8089/ws/CancRegistroSaida', '2.0', '55');
COMMIT;
